/*
 * Seeds for a running extreme: starting max at Integer.MIN_VALUE means Math.max(seed, 42) yields
 * 42, and the min seed works the mirror way.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

/**
 * Start values of a running maximum and minimum of times.
 */
public class TimeBounds {

    private TimeBounds() {
    }

    public static int initialMax() {
        return Integer.MIN_VALUE;
    }

    public static int initialMin() {
        return Integer.MAX_VALUE;
    }
}
