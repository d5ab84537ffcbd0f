/*
 * Static holder that is never instantiated; the interval is volatile so a change made on one
 * thread is seen by others, and refresh does nothing.
 */
package com.fenvetra.ee.agent.util;

/**
 * The settings of the {@link RepeatingTask}'s refresh.
 */
final class Config
{
    /** the refresh interval; the diagnostics' other tasks run every 60 s too */
    static volatile int refreshIntervalSeconds = 60;

    private Config()
    {
    }

    /**
     * Re-reads the settings: they are held only here, so there is nothing to re-read.
     */
    static void refresh()
    {
    }
}
