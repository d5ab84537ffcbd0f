/*
 * Four running counters: the number of timed-out transformations, plus millisecond totals for
 * background, transforming and non-transforming time. Each is an AtomicLong, updated without locks
 * from several threads.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Counters of the class transformations: times in milliseconds.
 */
public class TransformationStatistics
{
    private final AtomicLong timedOutTransformations = new AtomicLong();
    private final AtomicLong backgroundTransformationTime = new AtomicLong();
    private final AtomicLong transformationTime = new AtomicLong();
    private final AtomicLong nonTransformationTime = new AtomicLong();

    public void incrementNumTimedOutTransformations(int count)
    {
        // The int count widens to long before it is added, so each call is bounded by the int
        // range but the total is not.
        timedOutTransformations.addAndGet(count);
    }

    public void incrementBackgroundTransformationTime(long millis)
    {
        backgroundTransformationTime.addAndGet(millis);
    }

    public void incrementTransformationTime(long millis)
    {
        transformationTime.addAndGet(millis);
    }

    public void incrementNonTransformationTime(long millis)
    {
        nonTransformationTime.addAndGet(millis);
    }

    public long getNumTimedOutTransformations()
    {
        // The only counter with a getter here; get returns the current total without resetting it.
        return timedOutTransformations.get();
    }
}
