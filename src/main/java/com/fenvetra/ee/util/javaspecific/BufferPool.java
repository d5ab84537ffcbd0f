/*
 * Every subclass instance registers itself in one static ReferenceMap from this base constructor,
 * so no subclass can skip it. getInstances hands out that same map, not a copy.
 */
package com.fenvetra.ee.util.javaspecific;

import com.fenvetra.ee.util.collections.ReferenceMap;

/**
 * A pool of buffers; every pool made is known, weakly, to {@link #getInstances()}.
 */
public abstract class BufferPool
{
    private static final ReferenceMap<BufferPool, Boolean> instances = new ReferenceMap<BufferPool, Boolean>();

    protected BufferPool()
    {
        instances.put(this, Boolean.TRUE);
    }

    /**
     * @return the pools not yet collected, as the keys
     */
    public static ReferenceMap<BufferPool, Boolean> getInstances()
    {
        return instances;
    }

    /**
     * @return the number of buffers in the pool
     */
    public abstract int size();
}
