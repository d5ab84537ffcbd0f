package com.fenvetra.ee.util.spi;

/**
 * Counts tasks, safely across threads.
 */
public interface TaskCounter
{
    int get();

    void increment();

    void decrement();
}
