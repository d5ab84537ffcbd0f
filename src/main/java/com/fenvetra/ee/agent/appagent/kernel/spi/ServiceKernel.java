package com.fenvetra.ee.agent.appagent.kernel.spi;

/**
 * The kernel as the services it creates see it: their context, and the components it started.
 */
public interface ServiceKernel extends AgentPathProvider
{
    /**
     * @return the started component of the given type, or null when there is none
     */
    Object getComponent(Class<?> type);
}
