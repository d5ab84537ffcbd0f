/*
 * Boot service that acts as its own handle and gives out one MBeanCounter, created with the
 * service. getCounter returns it typed as Object, so callers must cast it to read the count.
 */
package com.fenvetra.ee.agent.appagent.services.jmxservice;

import com.fenvetra.ee.agent.appagent.kernel.spi.BootService;
import com.fenvetra.ee.agent.appagent.kernel.spi.ServiceHandle;

/**
 * The agent's access to the JVM's management beans, handed out by the kernel as a boot service.
 */
public class JmxService implements BootService, ServiceHandle
{
    private final MBeanCounter counter = new MBeanCounter();

    public ServiceHandle getServiceHandle()
    {
        return this;
    }

    /**
     * @return the {@link MBeanCounter} whose count changes when the JVM loads classes
     */
    public Object getCounter()
    {
        return counter;
    }
}
