/*
 * Receives the classes that were handed to the JVM for retransformation.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

/**
 * Told of the classes that were handed to the JVM for retransformation.
 */
public interface RegistrationCallback
{
    void classesRegistered(Class<?>[] classes);
}
