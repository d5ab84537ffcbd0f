package com.fenvetra.ee.util.spi;

/**
 * A time value that is read and replaced atomically.
 */
public interface TimeSource
{
    long get();

    boolean compareAndSet(long expect, long update);
}
