/*
 * Holds a plain int that callers read, step up or down, or swap. Prefix forms return the new value
 * and postfix forms the old one. No method synchronizes, so threads sharing a Counter need their
 * own locking.
 */
package com.fenvetra.ee.agent.util;

/**
 * Mutable int counter, initialized with a value.
 */
public final class Counter
{
    private int value;

    public Counter(int value)
    {
        this.value = value;
    }

    public int get()
    {
        return value;
    }

    public void increment()
    {
        value++;
    }

    public int incrementAndGet()
    {
        return ++value;
    }

    public int getAndIncrement()
    {
        return value++;
    }

    public int decrementAndGet()
    {
        return --value;
    }

    public int getAndDecrement()
    {
        return value--;
    }

    /**
     * Holding 5, getAndSet(9) returns 5 and leaves 9.
     */
    public int getAndSet(final int value)
    {
        final int current = this.value;
        this.value = value;
        return current;
    }

    /**
     * Equality and hash code follow the current value, so a Counter must not change while it is a
     * key in a hash-based collection.
     */
    @Override
    public boolean equals(final Object object)
    {
        if (object == null)
        {
            return false;
        }
        if (object instanceof Counter)
        {
            final Counter other = (Counter) object;
            return value == other.value;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return value;
    }

    @Override
    public String toString()
    {
        return String.valueOf(value);
    }
}
