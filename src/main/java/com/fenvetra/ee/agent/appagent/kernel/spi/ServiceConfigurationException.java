/*
 * A checked exception with a message and a cause, declared by IAgentService.configure for a
 * service that cannot apply its configuration.
 */
package com.fenvetra.ee.agent.appagent.kernel.spi;

/**
 * A service failed in its lifecycle.
 */
public class ServiceConfigurationException extends Exception
{
    public ServiceConfigurationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
