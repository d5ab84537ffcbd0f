package com.fenvetra.ee.util.spi;

/**
 * The handle of a task given to a {@link TimedTaskExecutor}: it cancels the task.
 */
public interface ScheduledTaskHandle
{
    boolean cancel(boolean mayInterruptIfRunning);
}
