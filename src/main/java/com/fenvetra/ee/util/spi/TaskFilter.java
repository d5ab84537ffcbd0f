package com.fenvetra.ee.util.spi;

/**
 * Decides whether a task is accepted.
 */
public interface TaskFilter
{
    boolean accepts(com.fenvetra.ee.util.javaspecific.ScheduledTask task);
}
