package com.fenvetra.ee.util.spi;

/**
 * The handle that a {@link TimedTaskExecutor} returns for each task it schedules.
 */
public interface ScheduledTask extends TaskHandle
{
}
