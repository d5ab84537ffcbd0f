/*
 * Accepts plain files whose name starts with the prefix, read from the logger on every call; a
 * directory with that prefix is refused.
 */
package com.fenvetra.ee.agent.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the log files of a {@link RotatingLogger}: the files whose names begin with its prefix.
 */
class LogFileFilter implements FileFilter
{
    private final RotatingLogger logger;

    LogFileFilter(RotatingLogger logger)
    {
        this.logger = logger;
    }

    public boolean accept(File file)
    {
        return file.isFile() && file.getName().startsWith(RotatingLogger.getPrefix(logger));
    }
}
