/*
 * Both put paths first remove other keys, in key-set iteration order, until the map is below
 * maxSize or already holds the key, and only then insert.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.util.collections.bounded.EvictionPolicy;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A concurrent map of at most a given number of entries: a new key makes room by removing another entry.
 */
public class BoundedConcurrentHashMap<K, V> extends ConcurrentHashMap<K, V>
{
    private final int maxSize;
    private final EvictionPolicy policy;

    public BoundedConcurrentHashMap(int maxSize, EvictionPolicy policy)
    {
        this.maxSize = maxSize;
        this.policy = policy;
    }

    @Override
    public V put(K key, V value)
    {
        makeRoomFor(key);
        return super.put(key, value);
    }

    @Override
    public V putIfAbsent(K key, V value)
    {
        makeRoomFor(key);
        return super.putIfAbsent(key, value);
    }

    private void makeRoomFor(K key)
    {
        Iterator<K> keys = keySet().iterator();
        // Example with maxSize 2 holding a and b: putting c removes the first key iterated, size
        // drops to 1, the loop stops and c is added; putting a again removes nothing.
        while (size() >= maxSize && !containsKey(key) && keys.hasNext())
        {
            K other = keys.next();
            if (!other.equals(key))
            {
                remove(other);
            }
        }
    }
}
