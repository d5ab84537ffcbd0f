/*
 * Runs as a scheduled task that sizes every object held in three tracking maps and reports the
 * results to the memory monitor. Each run walks the maps in a fixed order and measures each object
 * once by identity. It sorts the measurements largest first, reports a selected subset and ends
 * with a summary. DiagnosticsState supplies the stop flag and the report limit, and it receives
 * the start and end times of the run.
 */
package com.fenvetra.ee.agent.appagent.services.agentdiagnostics;

import com.fenvetra.ee.agent.appagent.kernel.spi.ServiceKernel;
import com.fenvetra.ee.util.javaspecific.ScheduledTask;
import com.fenvetra.util.memory.MemoryCalculatorHolder;
import com.fenvetra.util.memory.MemoryMonitor;
import org.apache.log4j.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Measures the deep size of each tracked object, once however many ways track it, and reports the largest ({@link DiagnosticsState#getReportLimit()}
 * of them) and those of the configured names through the memory monitor, unless the diagnostics are stopped.
 */
class DiagnosticsCollector implements ScheduledTask
{
    private static final Logger logger = Logger.getLogger(DiagnosticsCollector.class);

    /**
     * Holds the constructor's maps by reference, so each run reads whatever they contain at that
     * moment.
     */
    private final Map<Object, String>[] trackedMaps;
    private final Set<String> configuredNames;
    private final MemoryCalculatorHolder memoryCalculator;

    /**
     * @param kernel the kernel the diagnostics run in
     * @param trackedObjects objects tracked through their constructors, with their labels
     * @param filteredObjects objects tracked through their constructors and the class filter, with their labels
     * @param fieldLabels objects tracked through static fields, with their labels
     * @param configuredNames labels that are reported whatever their size
     */
    @SuppressWarnings("unchecked")
    DiagnosticsCollector(ServiceKernel kernel, Map<Object, String> trackedObjects, Map<Object, String> filteredObjects,
                         Map<Object, String> fieldLabels, Set<String> configuredNames, MemoryCalculatorHolder memoryCalculator)
    {
        // The order decides which label wins: an object held in several maps is measured once,
        // under the label of the first map that holds it, with trackedObjects before
        // filteredObjects and filteredObjects before fieldLabels.
        this.trackedMaps = new Map[] { trackedObjects, filteredObjects, fieldLabels };
        this.configuredNames = configuredNames;
        this.memoryCalculator = memoryCalculator;
    }

    public void run()
    {
        // A stopped state skips the whole run and leaves the start and end times of the previous
        // run untouched.
        if (DiagnosticsState.isStopped())
        {
            return;
        }
        try
        {
            // The start time is set before measuring, but the end time is set only on success, so
            // a run that throws leaves the end time of an earlier run in place.
            DiagnosticsState.setStartTime(System.currentTimeMillis());
            List<Measured> measured = new ArrayList<Measured>();
            // Identity, not equals, decides what counts as a duplicate: two equal but distinct
            // objects are both measured, while one object held under three labels is measured
            // once.
            Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
            for (Map<Object, String> tracked : trackedMaps)
            {
                for (Map.Entry<Object, String> entry : tracked.entrySet())
                {
                    Object o = entry.getKey();
                    if (seen.add(o))
                    {
                        // The object name is the class name, "@" and the hexadecimal identity
                        // hash, for example java.util.HashMap@1b6d3586.
                        measured.add(new Measured(entry.getValue(), o.getClass().getName() + "@"
                                + Integer.toHexString(System.identityHashCode(o)), memoryCalculator.sizeOf(o)));
                    }
                }
            }
            Collections.sort(measured, new Comparator<Measured>()
            {
                public int compare(Measured a, Measured b)
                {
                    // The arguments are swapped so that larger sizes sort first; Long.compare
                    // avoids the overflow that subtracting the sizes could cause.
                    return Long.compare(b.bytes, a.bytes);
                }
            });
            MemoryMonitor monitor = memoryCalculator.getMonitor();
            long total = 0;
            for (int i = 0; i < measured.size(); i++)
            {
                Measured m = measured.get(i);
                total += m.bytes;
                // Indexes below the limit are the largest objects, while configured labels are
                // reported wherever they rank. For example, with a limit of 2 and sizes 900, 500
                // and 300 labelled a, b and c, all three are reported when c is configured, but
                // only a and b are reported when it is not.
                if (i < DiagnosticsState.getReportLimit() || configuredNames.contains(m.label))
                {
                    monitor.objectMeasured(m.label, m.objectName, m.bytes);
                }
            }
            // The count and the total cover every distinct measured object, whether it was
            // reported or not.
            monitor.runCompleted(measured.size(), total);
            DiagnosticsState.setEndTime(System.currentTimeMillis());
        }
        catch (RuntimeException e)
        {
            // Only runtime exceptions are caught: they end the run with a warning and no
            // runCompleted call, so the monitor may already have received some objectMeasured
            // calls. An Error thrown while sizing goes on to the scheduler.
            logger.warn("The tracked objects could not be measured", e);
        }
    }

    /**
     * One measurement: the label from the tracking map, the identity-based object name and the
     * deep size in bytes.
     */
    private static class Measured
    {
        final String label;
        final String objectName;
        final long bytes;

        Measured(String label, String objectName, long bytes)
        {
            this.label = label;
            this.objectName = objectName;
            this.bytes = bytes;
        }
    }
}
