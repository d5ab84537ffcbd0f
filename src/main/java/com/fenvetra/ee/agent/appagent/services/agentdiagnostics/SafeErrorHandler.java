/*
 * Error-reporting contract that also tells callers whether handling has already run.
 */
package com.fenvetra.ee.agent.appagent.services.agentdiagnostics;

import org.apache.log4j.Level;

public interface SafeErrorHandler {
    void safeHandleError(Object message, Throwable t, Level level);

    boolean safeIsHandleErrorAlreadyCalled();
}
