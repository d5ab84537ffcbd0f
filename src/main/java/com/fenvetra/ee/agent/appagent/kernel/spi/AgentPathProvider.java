/*
 * Extends the service context with what instrumenting services need: the JVM Instrumentation
 * handle, the agent context, information on the application, and the names of the configuration
 * root and sub-directory.
 */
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

    /**
     * @return the directory under which the agent keeps its configuration
     */
    String getRootDirectory();

    /**
     * @return the name of this agent's own directory under the configuration directory
     */
    String getSubDirectoryName();
}
