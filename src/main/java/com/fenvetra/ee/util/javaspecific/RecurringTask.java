package com.fenvetra.ee.util.javaspecific;

/**
 * A task that schedules itself to run repeatedly.
 */
public interface RecurringTask extends ScheduledTask
{
}
