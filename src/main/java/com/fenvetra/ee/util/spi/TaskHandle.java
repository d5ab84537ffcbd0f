package com.fenvetra.ee.util.spi;

/**
 * The handle of a scheduled task.
 */
public interface TaskHandle extends ScheduledTaskHandle
{
}
