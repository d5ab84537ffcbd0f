package com.fenvetra.ee.agent.appagent.kernel.spi;

import java.lang.instrument.Instrumentation;

/**
 * The service context of the services that instrument classes.
 */
public interface AgentPathProvider extends IServiceContext
{
    Instrumentation getInstrumentation();

    AgentContext getAgentContext();

    AppInfoProvider getAppInfoProvider();
}
