/*
 * Contract for registering task records and linking them to threads, plus an enable switch and a
 * start time.
 */
package com.fenvetra.ee.util.spi;

public interface ThreadTracker
{
    boolean holds(int threadHash);

    long getStartTime();

    void register(TaskRecord record);

    void track(Thread thread, TaskRecord record);

    void untrack(Thread thread, TaskRecord record);

    boolean isRunning();

    void setEnabled(boolean enabled);
}
