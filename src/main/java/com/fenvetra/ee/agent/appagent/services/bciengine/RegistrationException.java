/*
 * Carries a registration failure and logs itself at error level under a prefix the caller gives.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import org.apache.log4j.Logger;

/**
 * Classes could not be (re)registered for transformation.
 */
public class RegistrationException extends Exception
{
    public RegistrationException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Logs this exception with the given prefix.
     */
    public void log(Logger logger, String prefix)
    {
        // The cause's stack trace is logged when there is a cause, so the trace points at the real
        // failure; otherwise this exception's own trace is logged.
        logger.error(prefix + getMessage(), getCause() != null ? getCause() : this);
    }
}
