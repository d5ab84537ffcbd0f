/*
 * AtomicInteger supplies get. increment and decrement call incrementAndGet and decrementAndGet and
 * drop the new value, so concurrent updates are never lost.
 */
package com.fenvetra.ee.util.javaspecific;

import com.fenvetra.ee.util.spi.TaskCounter;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A {@link TaskCounter} over an {@link AtomicInteger}.
 */
public class AtomicTaskCounter extends AtomicInteger implements TaskCounter
{
    public void increment()
    {
        incrementAndGet();
    }

    public void decrement()
    {
        decrementAndGet();
    }
}
