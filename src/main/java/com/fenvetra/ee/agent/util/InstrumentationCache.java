package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.util.reflect.MemberKey;

import java.util.Map;

/**
 * Cache intended to store instrumentation related utility objects, which can be enabled or disabled.
 */
public interface InstrumentationCache
{
    /**
     * Is this cache enabled?
     *
     * @return true if enabled
     */
    boolean isEnabled();

    /**
     * Enable or disable this instrumentation cache.
     *
     * @param enabled if true, then enabled
     */
    void setEnabled(boolean enabled);

    /**
     * Get an entry by its key.
     *
     * @param key map key to an entry.
     * @return a {@link InstrumentationEntry} object
     */
    InstrumentationEntry getEntry(MemberKey key);

    /**
     * Get an entry, possibly by creating it first.
     *
     * @param key map key to an entry.
     * @return a {@link InstrumentationEntry} object
     */
    InstrumentationEntry getOrCreateEntry(MemberKey key);

    /**
     * Return the contents of the instrumentation cache.
     *
     * @return map of all entries.
     */
    public Map<MemberKey, InstrumentationEntry> getEntries();

    /**
     * Clear the cache contents.
     */
    public void clear();
}
