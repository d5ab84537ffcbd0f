package com.fenvetra.ee.agent.util;

/**
 * A cache whose expired entries a {@link CleanupThread} removes.
 */
interface EvictionCache
{
    /**
     * Removes the expired entries.
     */
    void cleanup();
}
