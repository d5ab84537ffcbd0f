/*
 * Each call goes to log4j first and then, when a store has been set, the same text is written to
 * that store as well.
 */
package com.fenvetra.ee.agent.util;

import org.apache.log4j.Logger;

/**
 * Logs to a log4j logger and, once set, also to an agent log store.
 */
public class DelegatingLogger
{
    private final Logger logger;
    /**
     * Null until setLogStore is called; volatile so a store set later is seen by all logging
     * threads.
     */
    private volatile LogStore logStore;

    public DelegatingLogger(Logger logger)
    {
        this.logger = logger;
    }

    public void setLogStore(LogStore logStore)
    {
        this.logStore = logStore;
    }

    public boolean isDebugEnabled()
    {
        return logger.isDebugEnabled();
    }

    public void debug(String message)
    {
        logger.debug(message);
        // Debug text reaches the store only while log4j debug is on, so the store follows the
        // logger's level.
        if (logger.isDebugEnabled())
        {
            store(message);
        }
    }

    public void info(String message)
    {
        logger.info(message);
        store(message);
    }

    public void warn(String message)
    {
        logger.warn(message);
        store(message);
    }

    public void error(String message, Throwable t)
    {
        logger.error(message, t);
        // The store gets the message and the throwable's toString, not its stack trace.
        store(message + " " + t);
    }

    private void store(String message)
    {
        LogStore store = logStore;
        if (store != null)
        {
            store.log(message);
        }
    }
}
