/*
 * Drops every error it is given.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.agent.appagent.services.agentdiagnostics.SafeErrorHandler;
import org.apache.log4j.Level;

/**
 * The handler of a logger that has no diagnostics handler: it handles nothing, and tells the logger that the
 * handler is done, so the logger logs its warnings and errors itself.
 */
public class NoOpDiagnostics implements SafeErrorHandler
{
    public void safeHandleError(Object message, Throwable t, Level level)
    {
    }

    public boolean safeIsHandleErrorAlreadyCalled()
    {
        // Answering true makes the caller treat handling as finished and log the message through
        // its own logger.
        return true;
    }
}
