/*
 * Sorts ascending by modification time; files stamped in the same millisecond fall back to name
 * order, e.g. app.1 before app.2. The logger argument is ignored.
 */
package com.fenvetra.ee.agent.util;

import java.io.File;
import java.util.Comparator;

/**
 * Orders the log files of a {@link RotatingLogger} oldest first: by last modification, then by name.
 */
class LogFileComparator implements Comparator<File>
{
    LogFileComparator(RotatingLogger logger)
    {
    }

    public int compare(File first, File second)
    {
        int byTime = Long.compare(first.lastModified(), second.lastModified());
        return byTime != 0 ? byTime : first.getName().compareTo(second.getName());
    }
}
