/*
 * A property-change listener that also has a no-argument start method.
 */
package com.fenvetra.ee.agent.appagent.kernel.spi;

/**
 * A service that the kernel creates with its {@link ServiceKernel} and its service properties, then starts;
 * it is told of changes of its properties.
 */
public interface AgentService extends ServicePropertyListener
{
    void start();
}
