/*
 * Checks the advanced calculator's deep size and the limit flags of its memory monitor. Deep size
 * is measured on a two-field Pair, so each assertion changes only what the fields reach. The
 * monitor test records the over flag of every report and summary that the listeners receive.
 */
package com.fenvetra.util.memory;

import com.fenvetra.ee.util.logging.AgentLoggerImpl;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MemoryCalculatorHolderTest
{
    static class Pair
    {
        Object first;
        Object second;

        Pair(Object first, Object second)
        {
            this.first = first;
            this.second = second;
        }
    }

    private final MemoryCalculatorHolder calculator = new MemoryCalculatorHolder(null, new AgentLoggerImpl("test"),
            MemoryCalculatorFactory.CalculatorType.ADVANCED);

    @Test
    void theDeepSizeCountsEachReachableObjectOnce()
    {
        long[] values = new long[1000];
        long pair = calculator.sizeOf(new Pair(null, null));
        // 1000 longs add at least 8000 bytes to the empty Pair.
        assertTrue(calculator.sizeOf(new Pair(values, null)) >= pair + 8000);
        // The same array reached through both fields is counted only once.
        assertEquals(calculator.sizeOf(new Pair(values, null)), calculator.sizeOf(new Pair(values, values)));
        // Wrapping the array in an Object array adds that array's own size.
        assertTrue(calculator.sizeOf(new Pair(new Object[] { values }, null)) > calculator.sizeOf(new Pair(values, null)));

        Pair cycle = new Pair(null, null);
        cycle.first = cycle;
        // A Pair that refers to itself is counted once, so it weighs the same as an empty Pair.
        assertEquals(pair, calculator.sizeOf(cycle));
    }

    @Test
    void theMonitorMarksSizesAboveItsLimitsOnlyWhileTheyAreEnabled()
    {
        final List<Boolean> overLimit = new ArrayList<Boolean>();
        MemoryMonitor monitor = calculator.getMonitor();
        monitor.addListener((MemoryReportListener) (label, objectName, bytes, over) -> overLimit.add(over));
        monitor.addListener((MemorySummaryListener) (objects, totalBytes, over) -> overLimit.add(over));
        monitor.setPrimaryLimit(100);
        monitor.setSecondaryLimit(1000);

        // Before the limits are enabled the flag stays false, even though 200 exceeds 100 and 2000
        // exceeds 1000.
        monitor.objectMeasured("a", "A@1", 200);
        monitor.runCompleted(1, 2000);
        monitor.enablePrimary(true);
        monitor.enableSecondary(true);
        // Once enabled, 200 exceeds the primary limit of 100 (true) but 100 does not (false). A
        // total of 1000 equals the secondary limit (false) while 1001 exceeds it (true). Only
        // values strictly above a limit are flagged.
        monitor.objectMeasured("a", "A@1", 200);
        monitor.objectMeasured("b", "B@2", 100);
        monitor.runCompleted(2, 1000);
        monitor.runCompleted(2, 1001);
        assertEquals(Arrays.asList(false, false, true, false, false, true), overLimit);
    }
}
