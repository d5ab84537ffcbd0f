/*
 * A public mutable field, updated in place without synchronization.
 */
package com.fenvetra.ee.agent.util.debug;

/**
 * A mutable time or count of one timed method.
 */
public class TimerValue
{
    public long value;
}
