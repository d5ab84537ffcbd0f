/*
 * Static wrapper over System.currentTimeMillis for the agent's wall clock time.
 */
package com.fenvetra.ee.util;

/**
 * The agent's wall clock.
 */
public class Clock
{
    private Clock() {
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
