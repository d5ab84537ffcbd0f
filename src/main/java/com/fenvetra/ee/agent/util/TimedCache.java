/*
 * Stores each value with its insertion time in a ConcurrentHashMap; get drops an entry once it is
 * older than the timeout and the policy allows, and putIfAbsent runs an eviction pass when the map
 * is at maxSize. Entries the policy refuses are never removed, so they are returned even when
 * expired and can keep the cache at or above maxSize.
 */
package com.fenvetra.ee.agent.util;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A bounded cache whose entries expire a time after they were put; the policy decides which entries
 * may be removed, when they expire or when the cache is full.
 */
public class TimedCache<K, V>
{
    private final int maxSize;
    private final String name;
    private final long timeoutMillis;
    private final CacheEvictionPolicy<K, V> policy;
    private final ConcurrentHashMap<K, Entry<V>> entries;

    public TimedCache(int maxSize, int initialCapacity, String name, long timeoutMillis, CacheEvictionPolicy<K, V> policy)
    {
        this.maxSize = maxSize;
        this.name = name;
        this.timeoutMillis = timeoutMillis;
        this.policy = policy;
        this.entries = new ConcurrentHashMap<K, Entry<V>>(initialCapacity);
    }

    /**
     * @return the value, null if there is none or it expired and was removed
     */
    public V get(K key)
    {
        Entry<V> entry = entries.get(key);
        if (entry == null)
        {
            return null;
        }
        // Expiry is strictly after the timeout: with 1000 ms and a put at time 5000, a get at 6000
        // keeps the entry and a get at 6001 removes it.
        if (System.currentTimeMillis() - entry.time > timeoutMillis && policy.canEvict(key, entry.value))
        {
            // The two-argument remove drops the entry only if it is still this one, so a value put
            // meanwhile survives.
            entries.remove(key, entry);
            return null;
        }
        return entry.value;
    }

    /**
     * @return the value already cached under the key, null if the given one was put
     */
    public V putIfAbsent(K key, V value)
    {
        // Going through get first discards an expired extant entry before the add.
        V extant = get(key);
        if (extant != null)
        {
            return extant;
        }
        if (entries.size() >= maxSize)
        {
            evict();
        }
        Entry<V> previous = entries.putIfAbsent(key, new Entry<V>(value, System.currentTimeMillis()));
        return previous == null ? null : previous.value;
    }

    /**
     * Removes the expired entries the policy lets go, and the oldest of them while the cache is still full.
     */
    private void evict()
    {
        long now = System.currentTimeMillis();
        K oldestKey = null;
        long oldestTime = Long.MAX_VALUE;
        // One pass removes expired evictable entries and remembers the oldest unexpired evictable
        // one.
        for (Iterator<Map.Entry<K, Entry<V>>> it = entries.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry<K, Entry<V>> e = it.next();
            if (!policy.canEvict(e.getKey(), e.getValue().value))
            {
                continue;
            }
            if (now - e.getValue().time > timeoutMillis)
            {
                it.remove();
            }
            else if (e.getValue().time < oldestTime)
            {
                oldestTime = e.getValue().time;
                oldestKey = e.getKey();
            }
        }
        // Example with maxSize 2 and two fresh entries: nothing expires, so the older one is
        // removed; if the pass already removed an expired entry, none is.
        if (entries.size() >= maxSize && oldestKey != null)
        {
            entries.remove(oldestKey);
        }
    }

    @Override
    public String toString()
    {
        return name + ": " + entries.size() + " of " + maxSize;
    }

    private static final class Entry<V>
    {
        final V value;
        final long time;

        Entry(V value, long time)
        {
            this.value = value;
            this.time = time;
        }
    }
}
