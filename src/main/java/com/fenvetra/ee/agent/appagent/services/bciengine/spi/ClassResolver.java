package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/**
 * Finds a class that has no class loader to ask.
 */
public interface ClassResolver
{
    /**
     * @param internalName the class name, slash delimited
     */
    Class<?> classForName(String internalName) throws ClassNotFoundException;
}
