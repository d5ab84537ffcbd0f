/*
 * A checked exception with a message and a cause, declared by IAgentService.start for a failed
 * start.
 */
package com.fenvetra.ee.agent.appagent.kernel.spi;

/**
 * A service failed in its lifecycle.
 */
public class ServiceStartException extends Exception
{
    public ServiceStartException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
