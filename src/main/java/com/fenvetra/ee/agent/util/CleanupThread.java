/*
 * Runs one cleanup pass of the given EvictionCache on a daemon thread, so a cleanup still running
 * does not keep the JVM from exiting.
 */
package com.fenvetra.ee.agent.util;

/**
 * Daemon thread, which runs the cache's cleanup.
 */
class CleanupThread extends Thread
{
    final EvictionCache cache;
    private static final String threadName;

    CleanupThread(final EvictionCache cache)
    {
        super(threadName);
        this.cache = cache;
        this.setDaemon(true);
    }

    @Override
    public void run()
    {
        cache.cleanup();
    }

    static
    {
        threadName = "".intern();
    }
}
