package com.fenvetra.ee.agent.util;

/**
 * Cache entry holding a creation timestamp and a count.
 */
class TimedEntry
{
    long timestamp;
    int count;
    final EvictionCache owner;

    TimedEntry(final EvictionCache cache)
    {
        this.owner = cache;
        this.timestamp = System.currentTimeMillis();
    }
}
