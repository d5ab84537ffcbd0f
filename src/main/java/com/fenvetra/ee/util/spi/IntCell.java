package com.fenvetra.ee.util.spi;

/**
 * An int value that is read and replaced atomically.
 */
public interface IntCell
{
    int get();

    void set(int value);

    boolean compareAndSet(int expect, int update);
}
