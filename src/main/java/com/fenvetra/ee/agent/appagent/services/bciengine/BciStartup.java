/*
 * Logs at info level that the engine is starting, and names the agent's logs directory, which it
 * gets through the path provider's agent context.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.kernel.spi.AgentPathProvider;
import com.fenvetra.ee.agent.appagent.kernel.spi.data.ServiceConfiguration;
import org.apache.log4j.Logger;

/**
 * First step of the engine's start.
 */
final class BciStartup
{
    private static final Logger logger = Logger.getLogger(BciStartup.class);

    private BciStartup()
    {
    }

    static void initialize(AgentPathProvider context, ServiceConfiguration configuration)
    {
        logger.info("BCI engine starting, logs in " + context.getAgentContext().getLogsDir());
    }
}
