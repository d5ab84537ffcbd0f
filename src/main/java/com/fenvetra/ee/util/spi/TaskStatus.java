package com.fenvetra.ee.util.spi;

public interface TaskStatus
{
    boolean isReady();
    boolean isActive();

    /**
     * @return the name of the task
     */
    String getName();

    /**
     * @return the priority of the task
     */
    int getPriority();
}
