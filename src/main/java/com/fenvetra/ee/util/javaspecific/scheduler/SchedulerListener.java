package com.fenvetra.ee.util.javaspecific.scheduler;

/**
 * Listens to a scheduler.
 */
public interface SchedulerListener
{
}
