package com.fenvetra.ee.util.javaspecific;

/**
 * A task that is scheduled by reference to run once.
 */
public interface TaskReference extends ScheduledTask
{
}
