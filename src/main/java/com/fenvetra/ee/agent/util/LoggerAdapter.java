/*
 * Pure pass-through: each method forwards to the wrapped log4j logger with the same arguments, so
 * level checks and appenders are entirely log4j's.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.util.logging.AgentLogger;
import org.apache.log4j.Logger;

/**
 * An {@link AgentLogger} that hands each message to a log4j logger.
 */
public class LoggerAdapter implements AgentLogger
{
    /**
     * Protected so subclasses can log through the same logger or extend the forwarding.
     */
    protected final Logger logger;

    public LoggerAdapter(Logger logger)
    {
        this.logger = logger;
    }

    /**
     * The trace and debug checks let callers skip building a message when that level is off.
     */
    public boolean isTraceEnabled()
    {
        return logger.isTraceEnabled();
    }

    public boolean isDebugEnabled()
    {
        return logger.isDebugEnabled();
    }

    public void trace(String message)
    {
        logger.trace(message);
    }

    public void debug(String message)
    {
        logger.debug(message);
    }

    public void debug(String message, Throwable t)
    {
        logger.debug(message, t);
    }

    public void info(String message)
    {
        logger.info(message);
    }

    public void warn(String message)
    {
        logger.warn(message);
    }

    public void warn(String message, Throwable t)
    {
        logger.warn(message, t);
    }

    public void error(String message)
    {
        logger.error(message);
    }

    public void error(String message, Throwable t)
    {
        logger.error(message, t);
    }
}
