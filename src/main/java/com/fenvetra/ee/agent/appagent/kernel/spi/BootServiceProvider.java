/*
 * Gathers behind one interface what the kernel's started services offer the rest of the agent:
 * services looked up by name, access to monitoring and to the controller, flags for the startup
 * phase, and the routes for log events and internal errors.
 */
package com.fenvetra.ee.agent.appagent.kernel.spi;

import com.fenvetra.ee.agent.appagent.services.agentdiagnostics.SafeErrorHandler;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.error.common.spi.ErrorServiceKey;
import com.fenvetra.ee.agent.util.ErrorHandlerAware;

/**
 * Hands the services that the kernel started to the agent's classes.
 */
public interface BootServiceProvider
{
    /**
     * Returns the empty BootService marker type, so a caller must cast the result to the interface
     * it expects before it can use it.
     */
    BootService getService(String serviceName);

    TransactionMonitor getTransactionMonitor();

    /**
     * @return the agent's registration with the controller, through which it takes its configuration
     */
    IConfigurationChannel getRegistration();

    boolean isInPreMain();

    boolean isRunningAtJVMInit();

    /**
     * @return true once the services are started, so log events can be sent
     */
    boolean isReady();

    /**
     * @return where the agent's log events go
     */
    LogEventSender getLogEventSender();

    /**
     * Notes an agent-internal error of the given kind.
     */
    void reportError(ErrorServiceKey key);

    /**
     * @return the handler that the logger hands its warnings and errors with a throwable to, or null for none
     */
    SafeErrorHandler createErrorHandler(ErrorHandlerAware logger);
}
