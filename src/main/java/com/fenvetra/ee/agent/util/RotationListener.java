package com.fenvetra.ee.agent.util;

import java.io.File;

/**
 * Told when a {@link RotatingLogger} closes a log file and goes on in the next one.
 */
public interface RotationListener
{
    /**
     * @param file    the log file just closed
     * @param deleted true if the file was deleted
     */
    void fileRotated(File file, boolean deleted);
}
