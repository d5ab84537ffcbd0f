/*
 * Its single start method receives the kernel's path provider as its context.
 */
package com.fenvetra.ee.agent.appagent.kernel.spi;

/**
 * A part of a service that the service starts itself once the kernel has handed it its context.
 */
public interface ServiceLifecycle
{
    void start(AgentPathProvider pathProvider);
}
