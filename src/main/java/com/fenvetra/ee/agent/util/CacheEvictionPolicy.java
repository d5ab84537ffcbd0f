/*
 * Consulted by TimedCache both when an entry has expired and when the cache is full.
 */
package com.fenvetra.ee.agent.util;

/**
 * Tells a {@link TimedCache} whether an entry may be removed.
 */
public interface CacheEvictionPolicy<K, V>
{
    boolean canEvict(K key, V value);
}
