/*
 * Checks that PerformanceStateCounts keeps one counter per performance state. increment adds one
 * and addCount adds the given amount. equals and hashCode depend only on the five resulting
 * counts.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.constants.PerformanceState;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

class PerformanceStateCountsTest {

    @Test
    void countsEachStateInItsOwnBucket() {
        PerformanceStateCounts counts = new PerformanceStateCounts();
        counts.increment(PerformanceState.NORMAL);
        counts.addCount(PerformanceState.WARNING, 3);
        counts.addCount(PerformanceState.CRITICAL, 5);
        counts.addCount(PerformanceState.UNKNOWN, 7);
        counts.addCount(PerformanceState.UNDEFINED, 11);
        // NORMAL is incremented twice in total, giving 2; the other states get their single
        // addCount values.
        counts.increment(PerformanceState.NORMAL);
        assertEquals(2, counts.getNormalCount());
        assertEquals(3, counts.getWarningCount());
        assertEquals(5, counts.getCriticalCount());
        assertEquals(7, counts.getUnknownCount());
        assertEquals(11, counts.getUndefinedCount());

        // The same totals reached only through addCount compare equal and hash alike, so the way
        // the counts were built does not matter.
        PerformanceStateCounts same = new PerformanceStateCounts();
        same.addCount(PerformanceState.NORMAL, 2);
        same.addCount(PerformanceState.WARNING, 3);
        same.addCount(PerformanceState.CRITICAL, 5);
        same.addCount(PerformanceState.UNKNOWN, 7);
        same.addCount(PerformanceState.UNDEFINED, 11);
        assertEquals(counts, same);
        assertEquals(counts.hashCode(), same.hashCode());
        assertNotNull(counts.toString());
    }
}
