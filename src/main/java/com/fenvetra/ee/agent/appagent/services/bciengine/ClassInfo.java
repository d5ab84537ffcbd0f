/*
 * Describes a class from its class file, by internal names and access flags, together with its
 * loader, and marks the entries that stand for classes never found.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

/**
 * What the engine knows of a class without loading it: names are slash delimited.
 */
public interface ClassInfo
{
    String getInternalName();

    /**
     * @return the internal name of the super class, null for java/lang/Object and interfaces without one
     */
    String getSuperName();

    String[] getInterfaces();

    int getAccess();

    ClassLoader getClassLoader();

    /**
     * @return false for the empty entry of a class that could not be found
     */
    boolean isInstrumentable();
}
