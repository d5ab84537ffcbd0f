package com.fenvetra.ee.util.spi;

/**
 * A long value that is read and replaced atomically.
 */
public interface LongCell
{
    long get();

    void set(long value);
}
