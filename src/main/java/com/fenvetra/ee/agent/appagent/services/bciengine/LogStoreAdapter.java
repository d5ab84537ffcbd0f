/*
 * Maps the agent logging interface onto one log store, writing every level except trace as a plain
 * line with no level mark.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.util.LogStore;
import com.fenvetra.ee.util.logging.AgentLogger;

/**
 * An {@link AgentLogger} writing into the BCI log store.
 */
class LogStoreAdapter implements AgentLogger
{
    private final LogStore logStore;
    /**
     * Off until setDebug turns it on; volatile, so a change is seen at once on all threads.
     */
    private volatile boolean debug;

    LogStoreAdapter(LogStore logStore)
    {
        this.logStore = logStore;
    }

    void setDebug(boolean debug)
    {
        this.debug = debug;
    }

    public boolean isTraceEnabled()
    {
        return false;
    }

    public boolean isDebugEnabled()
    {
        return debug;
    }

    public void trace(String message)
    {
    }

    public void debug(String message)
    {
        if (debug)
        {
            logStore.log(message);
        }
    }

    /**
     * The throwable joins the line through its toString, which gives its class name and message,
     * so no stack trace is written.
     */
    public void debug(String message, Throwable t)
    {
        if (debug)
        {
            logStore.log(message + " " + t);
        }
    }

    public void info(String message)
    {
        logStore.log(message);
    }

    public void warn(String message)
    {
        logStore.log(message);
    }

    public void warn(String message, Throwable t)
    {
        logStore.log(message + " " + t);
    }

    public void error(String message)
    {
        logStore.log(message);
    }

    public void error(String message, Throwable t)
    {
        logStore.log(message + " " + t);
    }
}
