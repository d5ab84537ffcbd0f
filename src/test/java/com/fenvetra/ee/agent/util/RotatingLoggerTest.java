/*
 * Tests the rotating file log, written both through a LogStore from KernelServices and through
 * RotatingLogger directly. Files are named from the base name plus a counter. Rotation at the size
 * limits and opening both delete the oldest files, keeping as many as setRetryCount allows, always
 * including the first file. Files without the base name are left alone.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.agent.appagent.kernel.spi.KernelServices;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RotatingLoggerTest
{
    private static final String LINE = "0123456789012345678901234567890123456789";

    private static TreeSet<String> names(File dir)
    {
        return new TreeSet<String>(Arrays.asList(dir.list()));
    }

    @Test
    void logStoreWritesRotatesAtTheSizeLimitsAndKeepsTheNewestFiles(@TempDir File logs) throws IOException
    {
        LogStore store = KernelServices.getInstance().createLogStore(logs.getPath(), "bci-store");
        store.setRetryCount(3);
        store.setMaxLogFileSize(50);
        store.setMaxLogSize(100);
        store.initialize();
        // Run by hand below, so the files are checked only after a flush has run.
        FlushTask flush = new FlushTask(2, 10, null);
        store.setFlushTask(flush);
        File dir = new File(logs, "bci-store");

        store.log(LINE);
        flush.run();
        // the first file has its own, larger limit
        assertEquals(new TreeSet<String>(Arrays.asList("bci0")), names(dir));

        for (int i = 0; i < 4; i++)
        {
            // Each 80-character write exceeds the 50-character file limit, and each round is
            // expected to rotate once.
            store.log(LINE + LINE);
            flush.setSuspended(true);
            flush.run();
            flush.setSuspended(false);
            flush.run();
        }
        // four rotations; the oldest later files are deleted, the first file stays
        assertEquals(new TreeSet<String>(Arrays.asList("bci0", "bci3", "bci4")), names(dir));
        // bci0 still holds the first line, so rotation never rewrote the first file.
        assertTrue(new String(Files.readAllBytes(new File(dir, "bci0").toPath())).contains(LINE));
    }

    @Test
    void openingPurgesTheOldestFilesOfEarlierRuns(@TempDir File dir) throws IOException
    {
        for (int i = 7; i <= 9; i++)
        {
            File old = new File(dir, "bci" + i);
            Files.write(old.toPath(), LINE.getBytes());
            // Modification times rise with the number, from 7,000,000 ms for bci7 to 9,000,000 for
            // bci9, making bci9 the newest earlier file.
            assertTrue(old.setLastModified(1000000L * i));
        }
        Files.write(new File(dir, "agent.log").toPath(), LINE.getBytes());

        RotatingLogger logger = new RotatingLogger(dir.getPath(), "bci");
        logger.setRetryCount(2);
        logger.initialize();
        // With a limit of 2, opening keeps the new bci0 and the newest earlier file, bci9.
        assertEquals(new TreeSet<String>(Arrays.asList("agent.log", "bci0", "bci9")), names(dir));

        // no file limit set: every earlier file goes, and the purge stops at the end of its list
        RotatingLogger unlimited = new RotatingLogger(dir.getPath(), "bci");
        unlimited.initialize();
        assertEquals(new TreeSet<String>(Arrays.asList("agent.log", "bci0")), names(dir));
    }

    @Test
    void anExceptionLoggedBeforeTheDirectoryIsSetIsKeptUntilItIs(@TempDir File dir) throws IOException
    {
        // A null directory does not stop initialize; the exception is held and written into bci0
        // once setDirectory names a place.
        RotatingLogger logger = new RotatingLogger(null, "bci");
        logger.initialize();
        logger.logException(new IllegalStateException("kept"));
        logger.setDirectory(dir.getPath());
        assertTrue(new String(Files.readAllBytes(new File(dir, "bci0").toPath())).contains("IllegalStateException: kept"));
    }
}
