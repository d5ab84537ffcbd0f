/*
 * Contract for scheduling tasks after a delay in a given time unit, once or repeating, with start,
 * stop and a bounded wait for termination.
 */
package com.fenvetra.ee.util.spi;

public interface TimedTaskExecutor
{
    ScheduledTask schedule(com.fenvetra.ee.util.javaspecific.ScheduledTask task, long timeToExecute, long repeatPeriod, AgentTimeUnit timeUnit);

    ScheduledTask scheduleFixedRate(com.fenvetra.ee.util.javaspecific.ScheduledTask task, long timeToExecute, long repeatPeriod, AgentTimeUnit timeUnit);

    ScheduledTask scheduleOnce(com.fenvetra.ee.util.javaspecific.ScheduledTask task, long timeToExecute, AgentTimeUnit timeUnit);

    /**
     * Takes a task reference instead of a task and, like scheduleOnce, has no repeat period.
     */
    ScheduledTask scheduleReference(com.fenvetra.ee.util.javaspecific.TaskReference task, long timeToExecute, AgentTimeUnit timeUnit);

    boolean awaitTermination(long period, AgentTimeUnit timeUnit) throws InterruptedException;

    void start();

    void stop();
}
