package com.fenvetra.ee.util.javaspecific;

/**
 * A unit of work that the agent's scheduler runs once or repeatedly.
 */
public interface ScheduledTask extends Runnable
{
}
