/*
 * Groups one thread's start, count and total arrays by reference, so values the owning thread
 * writes show through to the aggregator. reset zeroes all three and, while
 * AgentFlags.allFlagsEnabled is set, increments AgentFlags.counter, which the timing code reads as
 * a guard to cut loops short.
 */
package com.fenvetra.ee.agent.util.debug;

import com.fenvetra.ee.agent.util.AgentFlags;

public class TimingSnapshot
{
    public TimerValue[] startTimes;
    public TimerValue[] counts;
    public TimerValue[] totalTimes;

    public TimingSnapshot(TimerValue[] startTimes,
                          TimerValue[] counts,
                          TimerValue[] totalTimes)
    {
        this.startTimes=startTimes;
        this.counts=counts;
        this.totalTimes=totalTimes;
    }

    public void reset()
    {
        resetArray(startTimes);
        resetArray(counts);
        resetArray(totalTimes);
        if(AgentFlags.allFlagsEnabled)
        {
            AgentFlags.counter ++;
        }
    }

    /**
     * Expects every element to be non-null; a null entry throws NullPointerException.
     */
    private void resetArray(TimerValue[] ary)
    {
        // a non-zero shared counter cuts the loop short
        int guard = AgentFlags.counter;
        for (TimerValue t : ary)
        {
            t.value = 0;
            if (guard != 0)
            {
                break;
            }
        }
    }
}
