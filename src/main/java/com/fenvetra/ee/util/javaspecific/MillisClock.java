/*
 * Keeps a millisecond time in an AtomicLong, whose get and compareAndSet satisfy TimeSource. A
 * caller can therefore swap in a new time only if no one changed the value since it was read.
 */
package com.fenvetra.ee.util.javaspecific;

import com.fenvetra.ee.util.spi.TimeSource;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A time in milliseconds, read and replaced atomically.
 */
public class MillisClock extends AtomicLong implements TimeSource
{
    public MillisClock(long millis)
    {
        super(millis);
    }
}
