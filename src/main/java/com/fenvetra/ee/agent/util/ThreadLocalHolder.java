/*
 * Thin ThreadLocal wrapper: each thread reads only what it set itself, and null before its first
 * set.
 */
package com.fenvetra.ee.agent.util;

/**
 * A value per thread.
 */
public class ThreadLocalHolder<T>
{
    private final ThreadLocal<T> value = new ThreadLocal<T>();

    public T get()
    {
        return value.get();
    }

    public void set(T t)
    {
        value.set(t);
    }
}
