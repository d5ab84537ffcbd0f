package com.fenvetra.ee.agent.util;

/**
 * A filter of points in time.
 */
interface Expirable
{
    /**
     * @param time a point in time, in milliseconds
     * @return true, iff the filter lets the time pass
     */
    boolean accepts(long time);
}
