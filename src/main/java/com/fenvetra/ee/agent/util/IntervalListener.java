package com.fenvetra.ee.agent.util;

/**
 * Notification of an interval.
 */
public interface IntervalListener
{
    /**
     * Receive notification of an interval.
     *
     * @param intervalStart start of the monitoring interval
     * @param intervalEnd end of the monitoring interval
     */
    public void onWindow(long intervalStart, long intervalEnd);
}
