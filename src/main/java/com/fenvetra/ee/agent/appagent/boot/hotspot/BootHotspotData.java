/*
 * Holds one thread's hotspot timing state, along with static settings that apply to every thread.
 * A thread's data is found by thread id in the hotspots array, or in the thread local when the id
 * is at or past the array's length. The CPU getter, depth limit, clock and trim threshold are
 * shared by all threads. Errors in the timing code go to gotException, which writes them to
 * standard output instead of throwing.
 */
package com.fenvetra.ee.agent.appagent.boot.hotspot;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.IAgentBootLogger;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.SysOutAgentBootLogger;

/**
 * The hotspot timings of one thread's transaction: for each timed call a triple in {@link #runData}
 * (method index, start and end time relative to {@link #txnStartTime}), and the stack of open calls.
 */
public class BootHotspotData
{
    /** gives the thread CPU time; no call is timed while it is null */
    public static volatile INonBootThreadCPUGetter threadCPUGetter;

    /** the data by thread id, for the ids below its length */
    public static volatile BootHotspotData[] hotspots = new BootHotspotData[0];

    /** the data of the threads whose id is beyond {@link #hotspots} */
    public static final ThreadLocal<BootHotspotData> hotspotThreadLocal = new ThreadLocal<BootHotspotData>();

    /** the deepest call nesting timed */
    public static volatile int maxDepth = 100;

    /** the clock the calls are timed by when no CPU time is collected */
    public static volatile long currentTime;

    /** a call that ends in less time than this is dropped, unless a call within it is kept */
    public static volatile int HOTSPOT_TRIM_THRESHOLD_MS = 10;

    /**
     * A standard-output logger. The boot classes stay with the application class loader, as the
     * agent entry point's patterns keep them, so this code cannot rely on the kernel's log4j
     * setup.
     */
    private static final IAgentBootLogger logger = new SysOutAgentBootLogger();

    public long txnStartTime;
    public boolean collectCPU;
    public boolean corrupted;
    public int stackPtr;
    public short dataPtr;
    public int[] runData;
    public short[] stack;
    public boolean[] isExitPoint;
    public long mostRecentTime;
    public int callCount;

    /**
     * Reports an exception thrown in the hotspot code, which must not reach the timed method.
     */
    public static void gotException(Throwable t, String where)
    {
        logger.warn(where, t);
    }
}
