package com.fenvetra.ee.agent.appagent.kernel.spi;

import com.fenvetra.ee.util.logging.AgentLogger;

/**
 * Holds the logger that writes to the agent's current log store file.
 */
public class LoggerRegistry
{
    private static volatile AgentLogger logger;

    public static void setLogger(AgentLogger current)
    {
        logger = current;
    }

    public static AgentLogger getLogger()
    {
        return logger;
    }
}
