/*
 * Checked exception holding only a message, so callers of a thrower must catch or declare it.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/**
 * thrown when a target is reached again beyond the allowed depth
 */
public class RecursionException extends Exception
{
    public RecursionException(String message)
    {
        super(message);
    }
}
