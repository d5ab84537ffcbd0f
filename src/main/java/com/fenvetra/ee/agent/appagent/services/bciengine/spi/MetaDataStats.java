/*
 * Keeps three running millisecond totals, for creating metadata, reading class files and purging
 * metadata; each is an AtomicLong that callers on any thread add to without locking.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Times, in milliseconds, spent on class metadata.
 */
public class MetaDataStats
{
    private final AtomicLong createTime = new AtomicLong();
    private final AtomicLong readTime = new AtomicLong();
    private final AtomicLong purgeTime = new AtomicLong();

    public void incrementTimeToCreateMetaData(long millis)
    {
        // addAndGet applies concurrent additions atomically, so no time is lost when two threads
        // add at once.
        createTime.addAndGet(millis);
    }

    public void incrementTimeToReadClassFiles(long millis)
    {
        readTime.addAndGet(millis);
    }

    public void incrementTimeToPurgeMetaData(long millis)
    {
        purgeTime.addAndGet(millis);
    }
}
