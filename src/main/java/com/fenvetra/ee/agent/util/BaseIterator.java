/*
 * Caches one computed element between hasNext and next: hasNext calls computeNext at most once per
 * element and never after endOfData, and next clears the cache so the following hasNext computes
 * afresh.
 */
package com.fenvetra.ee.agent.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator whose subclass computes each next element, and calls {@link #endOfData()} when there is none.
 */
abstract class BaseIterator<T> implements Iterator<T>
{
    private boolean computed;
    private boolean done;
    private T next;

    /**
     * @return the next element; after {@link #endOfData()} the value is ignored
     */
    protected abstract T computeNext();

    protected final void endOfData()
    {
        done = true;
    }

    public boolean hasNext()
    {
        if (!computed && !done)
        {
            next = computeNext();
            computed = true;
        }
        return !done;
    }

    public T next()
    {
        if (!hasNext())
        {
            throw new NoSuchElementException();
        }
        // Without this reset, every later call would return the same element again.
        computed = false;
        return next;
    }
}
