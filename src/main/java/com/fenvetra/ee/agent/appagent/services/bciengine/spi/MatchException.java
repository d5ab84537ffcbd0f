/*
 * Unchecked, so a rule can throw it from matches methods that declare no exceptions.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/**
 * thrown when a rule cannot decide on a method
 */
public class MatchException extends RuntimeException
{
    public MatchException(String message)
    {
        super(message);
    }
}
