package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/**
 * Takes a class that loads without its transformation.
 */
public interface PassThroughHandler
{
    /**
     * @param className the dotted class name
     */
    void handle(String className, byte[] classfileBuffer, ClassLoader loader);
}
