/*
 * Decides whether the loader filter applies to a loader class: to every class except the agent's
 * own loaders.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

/**
 * Which class loaders the loader filter applies to.
 */
final class ClassLoaderSupport
{
    private ClassLoaderSupport()
    {
    }

    /**
     * @return false for the agent's own class loaders
     */
    static boolean isSupported(Class<?> loaderClass)
    {
        return !AgentClassLoaders.isAgentClassLoader(loaderClass);
    }
}
