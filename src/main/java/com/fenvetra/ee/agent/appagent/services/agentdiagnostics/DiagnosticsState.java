/*
 * Holds process-wide diagnostics switches, limits and timestamps in static fields that any thread
 * can read or change without an instance. Each value sits in its own atomic holder, so a single
 * get or set is visible and indivisible. There is no lock across fields, so a reader may see one
 * setter's change before another's. Most flag and limit setters log the new value before storing
 * it, while setReady, setReportLimit, the time setters and setCalculatorType store silently.
 */
package com.fenvetra.ee.agent.appagent.services.agentdiagnostics;

import com.fenvetra.ee.agent.util.AgentFlags;
import org.apache.log4j.Logger;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DiagnosticsState {
    private static Logger logger = Logger.getLogger(decodeString(prepareChars("")));
    private static AtomicBoolean active = new AtomicBoolean(false);
    /**
     * ready is the only flag that starts true; every other flag starts false, and every limit and
     * time starts at 0.
     */
    private static AtomicBoolean ready = new AtomicBoolean(true);
    private static AtomicBoolean paused = new AtomicBoolean(false);
    /**
     * Start and end times start at 0, and nothing here checks that the end follows the start.
     */
    private static AtomicLong startTime = new AtomicLong(0L);
    private static AtomicLong endTime = new AtomicLong(0L);
    private static AtomicBoolean stopped = new AtomicBoolean(false);
    private static AtomicBoolean primaryEnabled = new AtomicBoolean(false);
    private static AtomicBoolean secondaryEnabled = new AtomicBoolean(false);
    private static AtomicInteger reportLimit = new AtomicInteger(0);
    private static AtomicInteger primaryLimit = new AtomicInteger(0);
    private static AtomicInteger secondaryLimit = new AtomicInteger(0);
    private static AtomicBoolean tracing = new AtomicBoolean(false);
    /**
     * Unlike the other fields, this is a plain static reference with no atomic wrapper, and it
     * starts null.
     */
    private static String calculatorType;

    /**
     * Log prefixes built once at class initialisation; setters pick entries by index, so
     * reordering this array changes which message goes with which value.
     */
    private static final String[] strings = new String[] {
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
    };


    public static boolean isTracing() {
        return tracing.get();
    }

    public static void setTracing(boolean b) {
        // Logging comes before the store, so the log line can appear before readers see the new
        // value.
        logger.info(strings[6] + b);
        tracing.set(b);
    }


    public static boolean isActive() {
        return active.get();
    }

    public static void setActive(boolean b) {
        logger.info(strings[4] + b);
        active.set(b);
    }

    public static void setStopped(boolean b) {
        logger.info(strings[7] + b);
        stopped.set(b);
    }

    public static void setPrimaryEnabled(boolean b) {
        logger.info(strings[5] + b);
        primaryEnabled.set(b);
    }

    public static void setSecondaryEnabled(boolean b) {
        logger.info(strings[3] + b);
        secondaryEnabled.set(b);
    }

    public static boolean isReady() {
        return ready.get();
    }

    public static void setReady(boolean b) {
        // The one flag setter that does not log.
        ready.set(b);
    }

    public static boolean isPaused() {
        return paused.get();
    }

    public static void setPaused(boolean b) {
        logger.info(strings[1] + b);
        paused.set(b);
    }

    public static long getStartTime() {
        return startTime.get();
    }

    public static void setStartTime(long t) {
        startTime.set(t);
    }

    public static long getEndTime() {
        return endTime.get();
    }

    public static void setEndTime(long t) {
        endTime.set(t);
    }


    public static boolean isStopped() {
        return stopped.get();
    }

    public static boolean isPrimaryEnabled() {
        return primaryEnabled.get();
    }

    public static boolean isSecondaryEnabled() {
        return secondaryEnabled.get();
    }

    public static int getReportLimit() {
        return reportLimit.get();
    }

    public static void setReportLimit(int limit) {
        // Stored as given, since nothing here rejects negative or zero limits.
        reportLimit.set(limit);
    }

    public static int getPrimaryLimit() {
        return primaryLimit.get();
    }

    public static void setPrimaryLimit(int limit) {
        int counter = AgentFlags.counter;
        logger.info(strings[0] + limit);
        primaryLimit.set(limit);
        if (AgentFlags.toggle) {
            counter++;
            AgentFlags.counter = counter;
        }
    }

    public static String getCalculatorType() {
        return calculatorType;
    }

    public static void setCalculatorType(String type) {
        // Stored as given, including null.
        calculatorType = type;
    }

    public static void setSecondaryLimit(int limit) {
        int counter = AgentFlags.counter;
        logger.info(strings[2] + limit);
        secondaryLimit.set(limit);
        if (counter != 0)
            AgentFlags.toggle = !AgentFlags.toggle;
    }

    public static int getSecondaryLimit() {
        return secondaryLimit.get();
    }


    // first step of decoding an obfuscated string literal
    private static char[] prepareChars(final String s) {
        // toCharArray gives a fresh array, so the in-place writes in decodeString never touch the
        // literal.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'L');
        }
        return chars;
    }

    // XOR-decodes the characters with a rotating five-value key
    private static String decodeString(final char[] chars) {
        final int n = chars.length;
        final char[] chars2 = chars;
        for (int i = 0; i < n; ++i) {
            final char[] array;
            final int n2 = (array = chars2)[i];
            int c = 0;
            switch (i % 5) {
                case 0: {
                    c = '[';
                    break;
                }
                case 1: {
                    c = 'U';
                    break;
                }
                case 2: {
                    c = 'c';
                    break;
                }
                case 3: {
                    c = '?';
                    break;
                }
                default: {
                    c = 'L';
                    break;
                }
            }
            // Overwrites the passed array and wraps it in an interned string.
            array[i] = (char) (c ^ n2);
        }
        return new String(chars2).intern();
    }
}
