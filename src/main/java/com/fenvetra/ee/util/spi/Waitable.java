package com.fenvetra.ee.util.spi;

/**
 * Provides the ability to stop a task until some condition is met.
 */
public interface Waitable extends com.fenvetra.ee.util.javaspecific.ScheduledTask
{
    void reset();

    /**
     * Waits for the condition to occur.
     *
     * @throws InterruptedException if interrupted while waiting
     */
    void await() throws InterruptedException;

    /**
     * Sets whether it can be interrupted while waiting.
     *
     * @param interruptable whether it can be interrupted or not
     */
    void setInterruptible(boolean interruptable);
}
