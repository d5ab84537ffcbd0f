package com.fenvetra.ee.util.spi;

import java.util.concurrent.TimeUnit;

/**
 * The time units in which the agent's tasks are scheduled.
 */
public enum AgentTimeUnit
{
    MILLISECONDS(TimeUnit.MILLISECONDS),
    SECONDS(TimeUnit.SECONDS);

    private final TimeUnit unit;

    AgentTimeUnit(TimeUnit unit)
    {
        this.unit = unit;
    }

    public long toNanos(long duration)
    {
        return unit.toNanos(duration);
    }
}
