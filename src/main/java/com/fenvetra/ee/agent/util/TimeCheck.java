package com.fenvetra.ee.agent.util;

/**
 * A check of a point in time.
 */
public interface TimeCheck
{
    /**
     * @param timestamp a point in time, in milliseconds
     * @return true, iff the check finds the time expired
     */
    boolean isExpiredAt(long timestamp);
}
