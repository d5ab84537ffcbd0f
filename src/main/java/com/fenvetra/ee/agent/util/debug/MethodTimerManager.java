/*
 * Measures how long selected methods take and how often they run, per thread, and writes the
 * summed figures to a logger. Each thread lazily gets three TimerValue arrays indexed by
 * MethodTimer.Id ordinal: start stamps, call counts and total nanoseconds. The first startTiming
 * on a thread also registers those arrays in a shared snapshot list, so a reporter can later add
 * them up across threads. stopTiming expects startTiming to have run first on the same thread.
 * Reporting and collection clear the static enabled flag while they sum and reset, and set it
 * again in finally.
 */
package com.fenvetra.ee.agent.util.debug;

import com.fenvetra.ee.agent.configuration.AgentConfigurationFacade;
import com.fenvetra.ee.agent.util.AgentFlags;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import org.apache.log4j.Logger;

import java.util.Vector;

/**
 * Internal-use utility code for checking the performance of methods.
 */
public class MethodTimerManager
{
    /**
     * Read by startTiming and stopTiming, which return at once while it is false; logReport and
     * collectSnapshot turn it off during aggregation.
     */
    private static boolean enabled = true;
    private static final Logger logger = Logger.getLogger(xorToString(toXorChars("")));

    /**
     * isTimed and both aggregation loops look only at these ids, so an id not listed is never
     * enabled or reported; with the array empty as declared, every enabled entry ends up false.
     */
    static final MethodTimer.Id[] timedMethods = new MethodTimer.Id[0];

    /**
     * Indexed by MethodTimer.Id ordinal; the begin and end wrappers check it before calling
     * startTiming or stopTiming.
     */
    public static final boolean[] timedMethodEnabled;

    static ThreadLocal<TimerValue[]> threadStartTimes;
    static ThreadLocal<TimerValue[]> threadCounts;
    static ThreadLocal<TimerValue[]> threadTotals;
    /**
     * Holds one TimingSnapshot per registration, referring to that thread's own arrays, so
     * aggregation reads the values the thread is still writing.
     */
    static Vector<TimingSnapshot> snapshots;

    private static final String[] strings = {
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
        xorToString(toXorChars("")),
    };

    static
    {
        boolean[] enabledRef = new boolean[MethodTimer.Id.values().length];
        for (int i = 0; i < enabledRef.length; i++)
        {
            enabledRef[i] = isTimed(i);
        }
        timedMethodEnabled = enabledRef;

        // The length is the number of ids, not the number enabled, so the 60-second report is
        // scheduled whenever any id exists.
        if (timedMethodEnabled.length > 0)
        {
            AgentConfigurationFacade.getScheduler().scheduleFixedRate(
                    new ReportTask(),
                    60, 60,
                    AgentTimeUnit.SECONDS);
        }
        threadStartTimes = new ThreadLocal<TimerValue[]>();
        threadCounts = new ThreadLocal<TimerValue[]>();
        threadTotals = new ThreadLocal<TimerValue[]>();
        snapshots = new Vector<TimingSnapshot>();
    }

    /**
     * Each begin and end wrapper costs only an array lookup when its id is disabled.
     */
    public static void endEumReadHeader()
    {
        if (timedMethodEnabled[MethodTimer.Id.EUMReadHeader.ordinal()])
        {
            stopTiming(MethodTimer.Id.EUMReadHeader);
        }
    }

    public static void beginEumReadHeader()
    {
        if (timedMethodEnabled[MethodTimer.Id.EUMReadHeader.ordinal()])
        {
            startTiming(MethodTimer.Id.EUMReadHeader);
        }
    }

    public static void endEumOnTxBegin()
    {
        if (timedMethodEnabled[MethodTimer.Id.EUMOnTxBegin.ordinal()])
        {
            stopTiming(MethodTimer.Id.EUMOnTxBegin);
        }
    }

    public static void beginEumOnTxBegin()
    {
        if (timedMethodEnabled[MethodTimer.Id.EUMOnTxBegin.ordinal()])
        {
            startTiming(MethodTimer.Id.EUMOnTxBegin);
        }
    }

    public static void endEumWatchCheck()
    {
        if (timedMethodEnabled[MethodTimer.Id.EUMWatchCheck.ordinal()])
        {
            stopTiming(MethodTimer.Id.EUMWatchCheck);
        }
    }

    /**
     * Linear scan by ordinal; for example, id 2 is timed only if some entry of timedMethods has
     * ordinal 2.
     */
    private static boolean isTimed(int id)
    {
        for (MethodTimer.Id timed : timedMethods)
        {
            if (timed.ordinal() == id)
            {
                return true;
            }
        }
        return false;
    }

    public static void startTiming(MethodTimer.Id timedMethod)
    {
        if (!enabled)
        {
            return;
        }
        // A missing array and a null slot are both treated as first use on this thread.
        TimerValue threadStart = threadStartTimes.get() != null
                ? threadStartTimes.get()[timedMethod.ordinal()]
                : null;
        // Any null slot replaces all three of the thread's arrays and registers another snapshot;
        // with fully filled arrays this happens once per thread.
        if (threadStart == null)
        {
            threadStart = new TimerValue();
            threadStartTimes.set(newCounterArray());
            threadStartTimes.get()[timedMethod.ordinal()] = threadStart;
            threadCounts.set(newCounterArray());
            threadTotals.set(newCounterArray());
            snapshots.add(new TimingSnapshot(threadStartTimes.get(),
                    threadCounts.get(), threadTotals.get()));
        }
        // A second start for the same id before a stop overwrites this stamp, so nested timings of
        // one id are not stacked.
        threadStartTimes.get()[timedMethod.ordinal()].value = System.nanoTime();
    }

    public static void stopTiming(MethodTimer.Id timedMethod)
    {
        if (!enabled)
        {
            return;
        }
        // Adds the elapsed time to the running total: a start stamp of 1000 and a stop at 1500 add
        // 500 ns and one call.
        threadTotals.get()[timedMethod.ordinal()].value +=
                System.nanoTime() - threadStartTimes.get()[timedMethod.ordinal()].value;
        threadCounts.get()[timedMethod.ordinal()].value++;
    }

    /**
     * Builds one TimerValue per MethodTimer.Id; when the guard is non-zero only slot 0 is filled
     * and the rest stay null.
     */
    private static TimerValue[] newCounterArray()
    {
        // a non-zero shared counter cuts the loop short
        int guard = AgentFlags.counter;
        TimerValue[] zeroes = new TimerValue[MethodTimer.Id.values().length];
        for(int i=0; i< zeroes.length; i++)
        {
            zeroes[i] = new TimerValue();
            if (guard != 0)
            {
                break;
            }
        }
        return zeroes;
    }

    /**
     * Sums counts and totals of the timed ids over all registered snapshots into fresh arrays,
     * then resets each snapshot so the next report covers only the time since. Two threads with
     * counts 3 and 4 give 7. Start stamps are not summed.
     */
    private static TimingSnapshot aggregateSnapshots()
    {
        int guard = AgentFlags.counter;
        // Iterating a copied array keeps snapshots added by other threads during the loop from
        // affecting it.
        TimingSnapshot[] snapshotListArray = snapshots.toArray(new TimingSnapshot[snapshots.size()]);

        TimingSnapshot metrics = new TimingSnapshot(
                newCounterArray(),
                newCounterArray(),
                newCounterArray());

        for (TimingSnapshot snapshot : snapshotListArray)
        {
            for (MethodTimer.Id timedMethod : timedMethods)
            {
                metrics.counts[timedMethod.ordinal()].value +=
                        snapshot.counts[timedMethod.ordinal()].value;
                metrics.totalTimes[timedMethod.ordinal()].value +=
                        snapshot.totalTimes[timedMethod.ordinal()].value;
                // A non-zero guard stops after the first id here, and after the first snapshot
                // below.
                if (guard != 0)
                {
                    break;
                }
            }
            snapshot.reset();
            if (guard != 0)
            {
                break;
            }
        }
        return metrics;
    }

    public static void logReport()
    {
        int guard = AgentFlags.counter;
        enabled = false;
        try
        {
            TimingSnapshot metrics = aggregateSnapshots();
            for(MethodTimer.Id timedMethod : timedMethods)
            {
                long count = metrics.counts[timedMethod.ordinal()].value;
                long total = metrics.totalTimes[timedMethod.ordinal()].value;
                // The division is in double, so an id with no calls gives NaN instead of throwing;
                // total 1500 over count 3 gives 500.0.
                double avg = total * 1.0 / count;
                //Format metric name
                logger.info(timedMethod.name());
                //Format metric data
                logger.info(strings[1] + count);
                logger.info(strings[2] + total);
                logger.info(strings[0] + avg);
                if (guard != 0)
                {
                    // leaving early flips the shared flag
                    AgentFlags.allFlagsEnabled = !AgentFlags.allFlagsEnabled;
                    break;
                }
            }
        }
        finally
        {
            enabled = true;
        }
    }

    /**
     * Turns off timing, waits 50 ms, then aggregates and returns the sums, or null if aggregation
     * throws. An interrupted sleep is printed and collection goes on. Because aggregation resets
     * every snapshot, figures collected here are left out of the next periodic report.
     */
    public static TimingSnapshot collectSnapshot()
    {
        enabled = false;
        try
        {
            try
            {
                Thread.sleep(50);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace(System.out);
            }
            return aggregateSnapshots();
        }
        catch (Exception e)
        {
            e.printStackTrace(System.out);
            return null;
        }
        finally
        {
            enabled = true;
        }

    }

    /**
     * Lets ReportTask log failures through the same logger.
     */
    static Logger getLogger()
    {
        return logger;
    }

    /**
     * XORs each char in place with one of five keys chosen by index modulo 5, then returns the
     * interned string. Each index is visited once, so the acted flags never skip a char. The
     * caller's array is changed.
     */
    private static String xorToString(char[] chars)
    {
        boolean[] acted = new boolean[chars.length];
        for (int i = 0, charsLength = chars.length; i < charsLength; i++)
        {
            char aChar = chars[i];
            char act = 0;
            if(!acted[i])
            {
                switch(i % 5)
                {
                    case 0:
                        act = (char)(aChar ^ 71);
                        break;
                    case 1:
                        act = (char) (aChar ^ 104);
                        break;
                    case 2:
                        act = (char)(aChar ^ 126);
                        break;
                    case 3:
                        act = (char) (aChar ^ 20);
                        break;
                    default:
                        act = (char) (aChar ^ 69);
                        break;
                }
                chars[i] = act;
                acted[i] = true;
            }
        }

        return new String(chars).intern();
    }

    /**
     * A one-char string gets an extra XOR with 69 before xorToString applies its own key; other
     * lengths pass through unchanged, and an empty string gives an empty array.
     */
    private static char[] toXorChars(String str)
    {
        char[] chars = str.toCharArray();
        if(chars.length == 1){
            chars[0] ^= 69;
        }
        return chars;
    }
}
