/*
 * Only an enum of timer ids; each constant names one timed method.
 */
package com.fenvetra.ee.agent.util.debug;

/**
 * The methods whose running time {@link MethodTimerManager} can measure.
 */
public class MethodTimer
{
    public enum Id
    {
        EUMReadHeader,
        EUMOnTxBegin,
        EUMWatchCheck
    }
}
