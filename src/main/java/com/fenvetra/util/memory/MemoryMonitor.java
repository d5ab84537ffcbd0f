/*
 * Stamps each measurement with an over-limit flag and passes it to two separate listener lists:
 * objectMeasured for every object of a run, then runCompleted once with the totals. The monitor
 * keeps no record of a run itself. Runs are grouped only because callers keep that order.
 * Listeners such as MemoryReportWriter buffer object lines until the summary arrives.
 */
package com.fenvetra.util.memory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the sizes measured in a run to its listeners, and checks them against its limits: the primary limit
 * is that of one object, the secondary that of the total. A limit is checked only while it is enabled.
 */
public class MemoryMonitor
{
    /**
     * Copy-on-write lists let listeners be added while a run is being dispatched. Each loop walks
     * a snapshot, so a listener added mid-loop is told only from the next call.
     */
    private final List<MemoryReportListener> reportListeners = new CopyOnWriteArrayList<MemoryReportListener>();
    private final List<MemorySummaryListener> summaryListeners = new CopyOnWriteArrayList<MemorySummaryListener>();
    /**
     * Both limits start at 0 and both checks start off, so nothing is flagged until a check is
     * enabled. Each call reads the values current at that moment.
     */
    private volatile int primaryLimit;
    private volatile int secondaryLimit;
    private volatile boolean primaryEnabled;
    private volatile boolean secondaryEnabled;

    public void addListener(MemoryReportListener listener)
    {
        reportListeners.add(listener);
    }

    public void addListener(MemorySummaryListener listener)
    {
        summaryListeners.add(listener);
    }

    /**
     * @param limit the size in bytes above which an object is over the limit
     */
    public void setPrimaryLimit(int limit)
    {
        primaryLimit = limit;
    }

    /**
     * @param limit the total size in bytes above which a run is over the limit
     */
    public void setSecondaryLimit(int limit)
    {
        secondaryLimit = limit;
    }

    public void enablePrimary(boolean enabled)
    {
        primaryEnabled = enabled;
    }

    public void enableSecondary(boolean enabled)
    {
        secondaryEnabled = enabled;
    }

    /**
     * Reports one object of the running run.
     */
    public void objectMeasured(String label, String objectName, long bytes)
    {
        // The int limit widens to long for the comparison. With a limit of 1000, an object of 1000
        // bytes is not over and one of 1001 bytes is.
        boolean overLimit = primaryEnabled && bytes > primaryLimit;
        for (MemoryReportListener listener : reportListeners)
        {
            listener.objectMeasured(label, objectName, bytes, overLimit);
        }
    }

    /**
     * Ends the running run with its totals.
     */
    public void runCompleted(int objects, long totalBytes)
    {
        // With the check on and a limit left at 0, any run whose total is above zero is flagged.
        boolean overLimit = secondaryEnabled && totalBytes > secondaryLimit;
        for (MemorySummaryListener listener : summaryListeners)
        {
            listener.memorySummary(objects, totalBytes, overLimit);
        }
    }
}
