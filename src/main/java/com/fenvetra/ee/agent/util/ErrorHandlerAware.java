package com.fenvetra.ee.agent.util;

import org.apache.log4j.Level;

/**
 * A logger that hands errors to a diagnostics handler; the handler logs them back through it.
 */
public interface ErrorHandlerAware
{
    /**
     * Logs the message at the given level, without handing it to the handler again.
     */
    void logAtLevel(Object message, Throwable t, Level level);
}
