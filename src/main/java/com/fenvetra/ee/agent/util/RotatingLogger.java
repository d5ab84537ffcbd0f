/*
 * Writes agent log lines to numbered files in a directory, or holds them in memory until a
 * directory is known. initialize() either switches to buffering (no directory) or checks the
 * directory, purges old file groups, opens file index 0 with a header and replays any buffered
 * text. rotate() moves to the next index once the current file reaches its limit and deletes older
 * indexes, while a 15-second scheduled task exists only while sizeLimit is positive. The size and
 * count setters must run before initialize() or setDirectory(), because scheduling and purging
 * read them.
 */
package com.fenvetra.ee.agent.util;

import org.apache.commons.io.output.TeeOutputStream;
import com.fenvetra.ee.agent.appagent.kernel.spi.LoggerRegistry;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciTarget;
import com.fenvetra.ee.agent.configuration.AgentConfigurationFacade;
import com.fenvetra.ee.util.logging.AgentLogger;
import com.fenvetra.ee.util.logging.AgentLoggerImpl;
import com.fenvetra.ee.util.SystemProperties;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.ScheduledTask;
import com.fenvetra.ee.util.string.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/*
 * Rotating logger.
 *
 * Log files are kept at a roughly fixed size
 * and only a maximum number of log files is kept.
 */
public class RotatingLogger implements LogStore {

    /**
     * Pattern given to SimpleDateFormat in the constructor to build the per-run stamp in file
     * names.
     */
    public static final String timestampPattern = xorString(xorChars(""));
    private static final String lineSeparator = SystemProperties.getProperty(xorString(xorChars("")));
    /**
     * 3 * 1024 * 1024 = 3,145,728 characters. It is tested before each append, so one message can
     * push the buffer past it.
     */
    private static final int MAX_BUFFER_SIZE = 3 * 1024 * 1024;
    /**
     * Name of the system property that createStream() reads to decide whether file output is also
     * teed.
     */
    private static final String teeFlagProperty = xorString(xorChars(""));

    private File logDirectory;

    /**
     * Starts as a wrapper over System.out, so anything written before initialize() goes to the
     * console. It is null only while buffering.
     */
    private final AtomicReference<PrintStream> out =
            new AtomicReference<PrintStream>(new PrintStream(System.out));

    private final AtomicReference<AgentLogger> logger =
            new AtomicReference<AgentLogger>(new AgentLoggerImpl(""));

    private File currentFile;
    /**
     * Index of the file being written: 0 at start, raised by one on each rotation.
     */
    private int fileIndex = 0;
    /**
     * Size threshold for every file after index 0. It also gates the flush schedule: positive
     * schedules the task, zero or less cancels it.
     */
    private long sizeLimit;
    int maxFiles;

    private final String prefix;
    private final String startStamp;
    /**
     * Threshold used only while fileIndex is 0.
     */
    private long firstSizeLimit;

    private ScheduledTask flushTask = null;
    private RotationListener listener  = null;
    /**
     * Read and written only through the static setRotating/isRotating accessors.
     */
    private boolean rotating;

    /**
     * Non-null means buffering mode. Output calls test it to choose between memory and the stream.
     */
    StringBuilder buffer = null;

    public RotatingLogger(String directory, String prefix) {
        if (directory != null) {
            logDirectory = new File(directory);
        }
        this.prefix = prefix;
        // Formatted once, so every file of this instance shares one stamp and differs only by
        // index.
        this.startStamp = new SimpleDateFormat(timestampPattern).format(new Date());
    }

    /**
     * Wraps initialize()'s IOException unchecked, so a directory that cannot be created or
     * accessed fails the caller at once.
     */
    public void setDirectory(final String logDirectory) {
        this.logDirectory = new File(logDirectory);
        try {
            initialize();
        } catch (IOException ioException) {
            throw new RuntimeException(ioException);
        }
    }

    public void setListener(RotationListener listener) {
        this.listener = listener;
    }

    /**
     * Open a stream and write to the log file for this execution.
     * Without a log directory, output is buffered until a directory
     * is set.
     *
     * @see #rotate()
     */
    public void initialize() throws IOException {
        // Buffering mode: print and log go to the buffer, while printLine and printTimed drop
        // their messages until a directory is set.
        if (logDirectory == null) {
            out.set(null);
            logger.set(null);
            buffer = new StringBuilder();
        } else {
            if (!logDirectory.exists() && !logDirectory.mkdirs())
                throw new IOException(strings[17] + logDirectory);

            if (!logDirectory.canWrite() || !logDirectory.canRead())
                throw new IOException(strings[18] + logDirectory);

            // Scheduling reads sizeLimit, so the limit setters must have run first for the task to
            // exist.
            scheduleFlush();
            PrintStream newOut = createStream();
            out.set(newOut);

            // Replays buffered text as the first output after the header, then leaves buffering
            // mode so later calls write straight to the file.
            if (buffer != null) {
                out.get().println(buffer.toString());
                buffer = null;
            }
        }
    }

    /**
     * Makes the task match sizeLimit: scheduled at a 15 s delay and period when positive,
     * cancelled when not. Repeat calls add no second task.
     */
    private void scheduleFlush() {
        if (sizeLimit > 0L && flushTask == null) {
            flushTask = AgentConfigurationFacade.getScheduler().scheduleFixedRate(new FlushTask(this), 15L, 15L, AgentTimeUnit.SECONDS);
        }
        if (sizeLimit <= 0L && flushTask != null) {
            flushTask.cancel(false);
            flushTask = null;
        }
    }

    /**
     * Flush and rotate on schedule with the given task in place of the store's own.
     */
    public void setFlushTask(final FlushTask task) {
        // Hands the task this store before any scheduling. Any existing task is cancelled even
        // when sizeLimit is not positive, which leaves none running.
        task.setLogger(this);
        if (flushTask != null) {
            flushTask.cancel(false);
            flushTask = null;
        }
        if (sizeLimit > 0L) {
            flushTask = AgentConfigurationFacade.getScheduler().scheduleFixedRate(task, 15L, 15L, AgentTimeUnit.SECONDS);
        }
    }

    /**
     * Switch to a new log file with the next index once the
     * current file has reached its size limit.
     */
    public synchronized boolean rotate() throws FileNotFoundException {
        // Requires currentFile, which only createStream() sets, so a directory must be initialized
        // first. In buffering mode out is null and nothing happens.
        if (currentFile.exists() && out.get() != null) {
            // File 0 uses firstSizeLimit. With firstSizeLimit 1000, sizeLimit 500 and file 0 at
            // 1200 bytes, rotation happens.
            long theSizeLimit = fileIndex == 0 ? firstSizeLimit : sizeLimit;
            // Flushing first makes the on-disk length include pending output before it is
            // compared.
            out.get().flush();
            if (currentFile.length() >= theSizeLimit) {
                File newFile = new File(fileName(fileIndex + 1));

                PrintStream newOut = new PrintStream(new FileOutputStream(newFile, false), true);
                // Writers and rotate() share this monitor, so no write lands between the swap and
                // the close of the old stream.
                PrintStream oldOut = out.getAndSet(newOut);

                fileIndex++;
                oldOut.close();

                if (listener != null) {
                    // Called before currentFile moves on, so the listener receives the file just
                    // closed.
                    listener.fileRotated(currentFile, false);
                }

                currentFile = newFile;
                // Remove old files if over the limit
                for (int i = 1; i < fileIndex - (maxFiles - 2); i++) {
                    // Deletes indexes 1 up to fileIndex - maxFiles + 1. With maxFiles 5 and
                    // fileIndex 6, it removes 1 and 2, leaving 0, 3, 4, 5 and 6. Index 0 is never
                    // removed here.
                    File oldFile = new File(fileName(i));
                    if (oldFile.exists())
                        oldFile.delete();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Build the path of the log file with the given index.
     */
    private String fileName(int idx) {
        // Joins directory, prefix, run stamp, index and a fixed suffix. Only the index changes
        // within one instance.
        return logDirectory + File.separator + prefix + "" + startStamp + "" + idx + strings[22];
    }

    /**
     * Purge old log files, keeping only
     * the most recent n files.
     */
    private void purgeOldFiles() {
        // Only files accepted by LogFileFilter are considered. A missing or empty listing ends
        // here.
        File[] logFiles = logDirectory.listFiles(new LogFileFilter(this));

        if (logFiles == null || logFiles.length == 0)
            return;

        java.util.List<File> logFileList = Arrays.asList(logFiles);
        Collections.sort(logFileList, new LogFileComparator(this));

        // Group the log files based on their name parts
        List<List<File>> fileGroups = new LinkedList<List<File>>();
        List<File> fileGroup = new LinkedList<File>();
        fileGroups.add(fileGroup);
        // Walks files in comparator order and starts a new group whenever a file does not match
        // the last file of the current group.
        for (File logFile : logFileList) {
            if (fileGroup.isEmpty()) {
                fileGroup.add(logFile);
            } else {
                String[] fileGroupNameParts = fileGroup.get(fileGroup.size() - 1).getName().split(strings[23]);
                String[] logFileNameParts = logFile.getName().split(strings[23]);
                // Files match only when both names split into exactly four parts and agree on
                // parts 0, 1 and 3. Part 2 may differ.
                if (fileGroupNameParts.length == 4 && logFileNameParts.length == 4 && fileGroupNameParts[0].equals(logFileNameParts[0]) && fileGroupNameParts[1].equals(logFileNameParts[1]) && fileGroupNameParts[3].equals(logFileNameParts[3])) {
                    fileGroup.add(logFile);
                } else {
                    fileGroup = new LinkedList<File>();
                    fileGroup.add(logFile);
                    fileGroups.add(fileGroup);
                }
            }
        }
        
        // Deletes numGroupsToDelete + 1 groups from the start of the list. With 7 groups and
        // maxFiles 5, groups 0–2 go and 4 remain, which leaves room for the file opened next.
        int numGroupsToDelete = fileGroups.size() - maxFiles;
        int groupIndex = 0;
        while (numGroupsToDelete >= 0 && groupIndex < fileGroups.size()) {
            fileGroup = fileGroups.get(groupIndex++);
            for ( File f : fileGroup ) {
                f.delete();
            }
            numGroupsToDelete--;
        }
    }

    private PrintStream createStream() throws IOException {
        // Purging first keeps the file about to be created out of the deletion pass.
        purgeOldFiles();

        PrintStream ps = null;
        currentFile = new File(fileName(fileIndex));
        if (logDirectory.canWrite()) {

			// A value equal to strings[4] sends output to both the file and TeeOutputHolder's
			// stream. Any other value, or none, writes only the file.
			String teeFlag = SystemProperties.getProperty(teeFlagProperty);

			if (StringUtils.equalsNullable(teeFlag, strings[4]))
				ps = new PrintStream(new TeeOutputStream(new FileOutputStream(currentFile, false),
						TeeOutputHolder.getOutputStream()), true);
			else
				ps = new PrintStream(new FileOutputStream(currentFile, false), true);

			// The logger wraps the same auto-flushing stream and is the instance registered
			// globally below.
			logger.set(new AgentLoggerImpl("", ps));

            ps.println(strings[7]);
            ps.println(strings[5] + new Date());
            ps.println(strings[7]);

			LoggerRegistry.setLogger(logger.get());

            return ps;
        } else {
            // Builds the message before throwing so it is also printed to the console, where it
            // can be seen without a working log file.
            String errorMessage = strings[9] + currentFile.getAbsolutePath() + strings[11]
                    + strings[8] + strings[6] + logDirectory +
                    strings[12];
            System.out.println(errorMessage);
            System.out.println(strings[10]);

            throw new IOException(errorMessage);
        }
    }

    private String timestamp() {
        // Date.toString() plus a fixed suffix, prefixed to timed messages.
        return "" + (new Date()) + strings[28];
    }

    public synchronized void print(String message) {
        // Once the buffer reaches the cap, each call appends only the strings[20] marker, so the
        // buffer keeps growing by one marker per call.
        if (buffer == null) {
            out.get().print(message);
        } else if (buffer.length() < MAX_BUFFER_SIZE) {
            buffer.append(message);
        } else {
            buffer.append(strings[20]);
        }
    }

    public synchronized void log(String message) {
        if (buffer == null) {
            out.get().println(message);
        } else if (buffer.length() < MAX_BUFFER_SIZE) {
            buffer.append(message).append(lineSeparator);
        } else {
            buffer.append(strings[20]);
        }
    }

    /**
     * Writes only when not buffering. Messages sent while buffering are discarded rather than
     * queued.
     */
    public synchronized void printLine(String message) {
        if (buffer == null) {
            out.get().println(message);
        }
    }

    public synchronized void printTimed(String message) {
        if (buffer == null) {
            out.get().println(timestamp() + message);
        }
    }

    public void info(String info) {
        log(timestamp() + info);
    }

    public void debug(String message) {
        log(timestamp() + strings[13] + message);
    }

    public void trace(String message) {
        log(timestamp() + strings[16] + message);
    }

    public void warn(String message) {
        // The leading newline separates warnings from text left on the current line by print().
        log("\n" + timestamp() + strings[19] + message);
    }

    public void logAt(String ruleName, String type, String fileName, int line) {
        log(strings[31] + fileName + strings[1]
                + ruleName + "" + type + strings[0] + line);
    }

    public void logRange(String ruleName, String type, String fileName, int minLine, int maxLine) {
        log(strings[3] + fileName + strings[1]
                + ruleName + "" + type + strings[0] + minLine +
                strings[2] + maxLine);
    }

    public void notice(final String message) {
        printLine(strings[25] + message);
    }

    public void logBoolean(boolean isSet) {
        printLine(isSet ? strings[29] : strings[30]);
    }

    public void logError(String errorMessage) {
        printLine(strings[32] + errorMessage);
    }

    /**
     * target must not be null, because its toString() is called directly.
     */
    public void logState(String msg, BciTarget target) {
        log(strings[14] + msg + strings[15] + target.toString() + "");
    }

    /**
     * Goes through print(), so no line ending is added.
     */
    public void appendTimed(String info) {
        print(timestamp() + strings[27] + info);
    }

    public void newLine() {
        print(strings[24]);
    }

    public void blankLine() {
        print(strings[26]);
    }

    /**
     * sizeLimit, maxFiles and firstSizeLimit are stored without side effects and take effect on
     * the next initialize(), rotate() or purge.
     */
    public void setMaxLogFileSize(final long sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    public void setRetryCount(final int maxFiles) {
        this.maxFiles = maxFiles;
    }

    public void setMaxLogSize(final long firstSizeLimit) {
        this.firstSizeLimit = firstSizeLimit;
    }

    public void alert(String alert) {
        printLine(strings[33] + alert);
    }

    public void errorLine(final String message) {
        printLine(strings[21] + message);
    }

    public synchronized void logException(final Throwable e) {
        // When not buffering, writes the trace straight to the stream. When buffering, renders it
        // to text and feeds it through print(), so the buffer cap applies.
        if (e != null && buffer == null) {
            e.printStackTrace(out.get());
        } else if (e != null) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            print(trace.toString());
        }
    }

    /**
     * Package-private static accessors that give other classes in this package the fields.
     * setRotating returns the value it assigned.
     */
    static boolean setRotating(RotatingLogger rotatingLogger, boolean rotating) {
        return rotatingLogger.rotating = rotating;
    }

    static boolean isRotating(RotatingLogger rotatingLogger) {
        return rotatingLogger.rotating;
    }

    static String getPrefix(RotatingLogger rotatingLogger) {
        return rotatingLogger.prefix;
    }

    static File getCurrentFile(RotatingLogger rotatingLogger) {
        return rotatingLogger.currentFile;
    }

    // Decoding of the encoded string constants
    private static char[] xorChars(String str) {
        // Only a one-character input is changed, by XOR with 111. Longer or empty inputs pass
        // through unchanged.
        char[] charArray = str.toCharArray();

        if (charArray.length == 1) {
            charArray[0] = (char)(charArray[0] ^ 111);
        }

        return charArray;
    }

    private static String xorString(char[] str) {
        int k_pos = 0;
        int k_size = str.length;

        // XORs each character with one of five masks chosen by position modulo 5. For example,
        // position 7 gives 7 % 5 = 2 and uses 85.
        for ( int i = 0; i < k_size; i++ )
        {
            int mask;
            switch ( i % 5 )
            {
            case 0:
                mask = 65;
                break;
            case 1:
                mask = 83;
                break;
            case 2:
                mask = 85;
                break;
            case 3:
                mask = 108;
                break;
            default:
                mask = 111;
                break;
            }
            str[k_pos] = (char)(str[k_pos] ^ mask);
            k_pos++;
        }
        // Interning returns the canonical instance of each resulting string.
        return (new String(str)).intern();
    }
	
	/**
	 * Filled by the static block below, before any instance method can read it.
	 */
	private static final String strings[] = new String[34];
    
    static
    {
        strings[0] = xorString(xorChars(""));
        strings[1] = xorString(xorChars(""));
        strings[2] = xorString(xorChars(""));
        strings[3] = xorString(xorChars(""));
        strings[4] = xorString(xorChars(""));
        strings[5] = xorString(xorChars(""));
        strings[6] = xorString(xorChars(""));
        strings[7] = xorString(xorChars(""));
        strings[8] = xorString(xorChars(""));
        strings[9] = xorString(xorChars(""));
        strings[10] = xorString(xorChars(""));
        strings[11] = xorString(xorChars(""));
        strings[12] = xorString(xorChars(""));
        strings[13] = xorString(xorChars(""));
        strings[14] = xorString(xorChars(""));
        strings[15] = xorString(xorChars(""));
        strings[16] = xorString(xorChars(""));
        strings[17] = xorString(xorChars(""));
        strings[18] = xorString(xorChars(""));
        strings[19] = xorString(xorChars(""));
        strings[20] = xorString(xorChars(""));
        strings[21] = xorString(xorChars(""));
        strings[22] = xorString(xorChars(""));
        strings[23] = xorString(xorChars(""));
        strings[24] = xorString(xorChars(""));
        strings[25] = xorString(xorChars(""));
        strings[26] = xorString(xorChars(""));
        strings[27] = xorString(xorChars(""));
        strings[28] = xorString(xorChars(""));
        strings[29] = xorString(xorChars(""));
        strings[30] = xorString(xorChars(""));
        strings[31] = xorString(xorChars(""));
        strings[32] = xorString(xorChars(""));
        strings[33] = xorString(xorChars(""));
    }
	
}
