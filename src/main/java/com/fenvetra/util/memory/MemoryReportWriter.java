/*
 * Builds a plain-text report per run. It buffers one line per measured object and, when the
 * summary arrives, appends a header line followed by those buffered lines to a file. Both listener
 * methods are synchronized on the writer because they share the buffer.
 */
package com.fenvetra.util.memory;

import com.fenvetra.ee.util.logging.AgentLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Writes each run of a {@link MemoryMonitor} as one report, its totals then its objects, at the end of the
 * file {@value #REPORT_FILE} in the logs directory.
 */
public class MemoryReportWriter implements MemoryReportListener, MemorySummaryListener
{
    public static final String REPORT_FILE = "memory-report.log";

    private static final String LINE = System.lineSeparator();

    private final AgentLogger logger;
    private final File reportFile;
    /**
     * Holds the object lines of the run in progress: objectMeasured fills it and memorySummary
     * empties it.
     */
    private final StringBuilder objects = new StringBuilder();

    public MemoryReportWriter(AgentLogger logger, String logsDir)
    {
        this.logger = logger;
        this.reportFile = new File(logsDir, REPORT_FILE);
    }

    public synchronized void objectMeasured(String label, String objectName, long bytes, boolean overLimit)
    {
        objects.append("  ").append(label).append(" ").append(objectName).append(": ").append(bytes).append(" bytes")
                .append(overLimit ? " (over the limit)" : "").append(LINE);
    }

    public synchronized void memorySummary(int count, long totalBytes, boolean overLimit)
    {
        String report = "Memory report " + new Date() + ": " + count + " tracked objects, " + totalBytes + " bytes"
                + (overLimit ? " (over the limit)" : "") + LINE + objects;
        // Cleared before the write, so the next run starts empty even when this write fails. A
        // failed write loses this run's object lines.
        objects.setLength(0);
        // Creates the logs directory if it does not exist yet.
        reportFile.getParentFile().mkdirs();
        // The second constructor argument opens the file in append mode, so each run adds to the
        // reports already in the file.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(reportFile, true), StandardCharsets.UTF_8))
        {
            out.write(report);
        }
        catch (IOException e)
        {
            // The failure is only logged. The caller of memorySummary never sees it.
            logger.warn("The memory report could not be written to " + reportFile, e);
        }
    }
}
