/*
 * Decides whether a loader class belongs to the agent by testing it against IAgentClassLoader, so
 * subclasses and implementors also count.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.IAgentClassLoader;

/**
 * Recognizes the agent's class loaders.
 */
public final class AgentClassLoaders
{
    private AgentClassLoaders()
    {
    }

    public static boolean isAgentClassLoader(Class<?> loaderClass)
    {
        return IAgentClassLoader.class.isAssignableFrom(loaderClass);
    }
}
