package com.fenvetra.util.memory;

/**
 * Told by a {@link MemoryMonitor} of each object it reports in a run.
 */
public interface MemoryReportListener
{
    /**
     * @param label the name the diagnostics track the object under
     * @param objectName the object's class and identity
     * @param bytes the object's deep size
     * @param overLimit true when the monitor's primary limit is on and the size is above it
     */
    void objectMeasured(String label, String objectName, long bytes, boolean overLimit);
}
