package com.fenvetra.util.memory;

/**
 * Told by a {@link MemoryMonitor} of the totals of a run, after its objects.
 */
public interface MemorySummaryListener
{
    /**
     * @param objects the number of objects measured
     * @param totalBytes the sum of their deep sizes
     * @param overLimit true when the monitor's secondary limit is on and the total is above it
     */
    void memorySummary(int objects, long totalBytes, boolean overLimit);
}
