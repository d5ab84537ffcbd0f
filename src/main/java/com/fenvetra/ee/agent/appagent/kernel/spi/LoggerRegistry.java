package com.fenvetra.ee.agent.appagent.kernel.spi;

import com.fenvetra.ee.util.logging.AgentLogger;

/**
 * Told of the logger that writes to the agent's current log store file.
 */
public class LoggerRegistry
{
    // nothing asks for the current logger: it is not kept
    public static void setLogger(AgentLogger current)
    {
    }
}
