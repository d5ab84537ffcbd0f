/*
 * The named service contract the kernel drives; configure and start may fail with checked
 * exceptions, while allServicesStarted is a notification that cannot fail.
 */
package com.fenvetra.ee.agent.appagent.kernel.spi;

import com.fenvetra.ee.agent.appagent.kernel.spi.data.ServiceConfiguration;

/**
 * A service the kernel runs: {@code setServiceContext}, {@code configure}, {@code start},
 * then {@code allServicesStarted} once every service is started.
 */
public interface IAgentService extends BootService
{
    String getName();

    void setServiceContext(IServiceContext context);

    void configure(ServiceConfiguration configuration) throws ServiceConfigurationException;

    void start() throws ServiceStartException;

    void allServicesStarted();
}
