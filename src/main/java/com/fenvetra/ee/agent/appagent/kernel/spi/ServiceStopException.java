/*
 * A checked exception with a message and a cause, for a service that fails to stop.
 */
package com.fenvetra.ee.agent.appagent.kernel.spi;

/**
 * A service failed in its lifecycle.
 */
public class ServiceStopException extends Exception
{
    public ServiceStopException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
