/*
 * Registers a JmxService in a fresh AgentKernel and installs that kernel as the boot service
 * provider of the shared JavaAgentBootExtension. It then checks the static AgentServices lookups
 * against it, and again against no provider at all. The previous provider is put back in finally,
 * since the extension is global.
 */
package com.fenvetra.ee.agent.appagent.kernel;

import com.fenvetra.ee.agent.appagent.kernel.boot.BootExtension;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.spi.BootServiceProvider;
import com.fenvetra.ee.agent.appagent.services.jmxservice.JmxService;
import org.apache.log4j.Logger;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

class AgentServicesTest
{
    private static final Logger LOGGER = Logger.getLogger(AgentServicesTest.class);

    @Test
    void findsTheJmxServiceThroughTheBootServiceProvider()
    {
        BootExtension extension = JavaAgentBootExtension.getInstance();
        BootServiceProvider previous = extension.getBootServiceProvider();
        AgentKernel kernel = new AgentKernel(System.getProperty("java.io.tmpdir"));
        JmxService jmxService = new JmxService();
        kernel.registerService(AgentServices.JMX_SERVICE_NAME, jmxService);
        extension.setBootServiceProvider(kernel);
        try
        {
            // getJmxService returns the service's handle, not the service itself, while getService
            // returns the registered object.
            assertSame(jmxService.getServiceHandle(), AgentServices.getJmxService(LOGGER));
            assertSame(jmxService, AgentServices.getService(AgentServices.JMX_SERVICE_NAME, LOGGER));
            // An unregistered name gives null rather than an exception.
            assertNull(AgentServices.getService(AgentServices.JMX_SERVICE_NAME + "-unknown", LOGGER));

            // without a provider the lookups log the failure and find nothing
            extension.setBootServiceProvider(null);
            assertNull(AgentServices.getService(AgentServices.JMX_SERVICE_NAME, LOGGER));
            assertNull(AgentServices.getJmxService(LOGGER));
        }
        finally
        {
            // Restores whatever provider was installed before, including none.
            extension.setBootServiceProvider(previous);
        }
    }
}
