package com.fenvetra.ee.agent.util;

import java.io.IOException;

/**
 * The BCI engine's log store: a log file kept within size limits, rotated and purged.
 */
public interface LogStore
{
    /**
     * Writes one line.
     */
    void log(String message);

    /**
     * @param retryCount how many log files are kept
     */
    void setRetryCount(int retryCount);

    /**
     * @param maxLogFileSize the size at which a later log file is rotated
     */
    void setMaxLogFileSize(long maxLogFileSize);

    /**
     * @param maxLogSize the size at which the first log file is rotated
     */
    void setMaxLogSize(long maxLogSize);

    /**
     * Opens the log file.
     */
    void initialize() throws IOException;

    /**
     * @param flushTask the task that flushes and rotates the log on schedule
     */
    void setFlushTask(FlushTask flushTask);
}
