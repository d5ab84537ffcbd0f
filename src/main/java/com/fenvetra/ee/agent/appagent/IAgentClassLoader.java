/*
 * Lets code outside the agent class loader load bootstrap classes and resources through that
 * loader without depending on its class.
 */
package com.fenvetra.ee.agent.appagent;

import java.io.InputStream;

/**
 * The agent's own class loader as seen by classes that may not share its loader: it also reaches
 * the classes and resources of the bootstrap class loader.
 */
public interface IAgentClassLoader
{
    Class<?> findBootstrapClassWithReflection(String className) throws ClassNotFoundException;

    InputStream getBootstrapResource(String name) throws Throwable;
}
