/*
 * Scheduled task that samples the BufferPool instances from BufferPool.getInstances and logs pool
 * count, total size and average size. Each run resets the totals, derives a rate of change in pool
 * count since the previous run, sums the pool sizes and logs them. The fields then hold the latest
 * sample for the getters.
 */
package com.fenvetra.ee.agent.appagent.services.agentdiagnostics;

import com.fenvetra.ee.agent.util.AgentFlags;
import com.fenvetra.ee.util.collections.ReferenceMap;
import com.fenvetra.ee.util.javaspecific.BufferPool;
import com.fenvetra.ee.util.javaspecific.ScheduledTask;
import org.apache.log4j.Logger;

import java.util.Iterator;

/**
 * Collects size statistics of the tracked pools
 *
 */
public class PoolStatsCollector implements ScheduledTask {
    private final static Logger logger = Logger.getLogger(decodeString(prepareChars("")));
    /**
     * Pool count seen by the previous run; it starts at 0, so the first rate counts every existing
     * pool as new.
     */
    private int lastSize;
    private int averageSize;
    private int totalSize;
    private double rate;

    /**
     * Divisor for rate, so it should match the task's schedule period; a value of 0 would make
     * rate infinite or NaN.
     */
    public static int intervalSeconds = 60;
    public static boolean enabled = true;

    private static final String[] strings = new String[] {
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
    };


    /**
     * @see ScheduledTask#run()
     */
    public void run() {
        boolean breakLoop = AgentFlags.breakLoops;
        resetCounters();
        final ReferenceMap referenceMap = BufferPool.getInstances();
        // record change in number of pools
        int poolSize = referenceMap.size();
        // Example: 10 pools last run and 25 now with an interval of 60 give (25 - 10) / 60 = 0.25
        // pools per second, and a shrinking count gives a negative rate.
        rate = (double) (poolSize - lastSize) / intervalSeconds;
        // record last number of pools
        lastSize = poolSize;
        // gather stats from each pool
        Iterator keys = referenceMap.keySet().iterator();
        // An empty map skips the loop and leaves total and average at 0, so no division by zero
        // occurs.
        while (keys.hasNext()) {
            // Instance size
            BufferPool pool = (BufferPool) keys.next();
            if (pool != null) {
                // Null keys are skipped. The average is integer division of the running total by
                // the map's size, so a total of 100 across 3 pools gives 33.
                totalSize += pool.size();
                // Average size
                averageSize = totalSize / referenceMap.size();
            }
            if (breakLoop) {
                break;
            }
        }
        logStats();
    }

    /**
     * Called at the start of run so totals never carry over from an earlier run; lastSize and rate
     * are kept for the next rate calculation.
     */
    private void resetCounters() {
        totalSize = 0;
        averageSize = 0;
    }

    public int getLastSize() {
        return lastSize;
    }

    public int getAverageSize() {
        return averageSize;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public double getRate() {
        return rate;
    }

    private void logStats() {
        logger.info(strings[3]);
        logger.info(strings[1] + lastSize);
        logger.info(strings[0] + totalSize);
        logger.info(strings[2] + averageSize);
    }


    // first step of decoding an obfuscated string literal
    private static char[] prepareChars(final String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'b');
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
                    c = 'w';
                    break;
                }
                case 1: {
                    c = '?';
                    break;
                }
                case 2: {
                    c = '1';
                    break;
                }
                case 3: {
                    c = 'z';
                    break;
                }
                default: {
                    c = 'b';
                    break;
                }
            }
            array[i] = (char) (c ^ n2);
        }
        return new String(chars2).intern();
    }
}
