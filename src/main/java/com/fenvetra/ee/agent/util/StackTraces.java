/*
 * Static helpers that read thread stacks and turn them into report text: a lookup of live threads
 * by id, a deadlock entry built from a ThreadMXBean snapshot, and a tab-indented frame listing.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.util.StackSnapshot;
import com.fenvetra.ee.util.ThreadDeadlockEntry;

import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Threads and their stacks, as the agent reports them.
 */
public class StackTraces
{
    /**
     * @return the frames of the stack on which the snapshot was taken, innermost first
     */
    public static StackTraceElement[] getStackTrace(StackSnapshot snapshot)
    {
        return snapshot.getStackTrace();
    }

    /**
     * @return the live threads whose ids are given, by id
     */
    public static Map<Long, Thread> getThreadsById(Set<Long> ids)
    {
        Map<Long, Thread> threads = new HashMap<Long, Thread>();
        // Scans every live thread once; ids with no live thread are absent from the result, and an
        // empty id set gives an empty map.
        for (Thread thread : Thread.getAllStackTraces().keySet())
        {
            if (ids.contains(thread.getId()))
            {
                threads.put(thread.getId(), thread);
            }
        }
        return threads;
    }

    /**
     * @return the thread's name and id as key; its state, the lock it waits for
     *         with that lock's owner, and its whole stack as value
     */
    public static ThreadDeadlockEntry getDeadlockEntry(long id, Thread thread, ThreadMXBean threadMxBean)
    {
        // Integer.MAX_VALUE as the depth requests the whole stack.
        ThreadInfo info = threadMxBean.getThreadInfo(id, Integer.MAX_VALUE);
        // Prefers the live Thread's name and falls back to the snapshot's, e.g. "worker-1 (id
        // 42)".
        String key = (thread != null ? thread.getName() : info.getThreadName()) + " (id " + id + ")";
        StringBuilder value = new StringBuilder();
        // For a thread not waiting on a lock, the lock name and owner name are null and the owner
        // id is -1, giving e.g. "RUNNABLE on null owned by null (id -1)".
        value.append(info.getThreadState()).append(" on ").append(info.getLockName())
                .append(" owned by ").append(info.getLockOwnerName())
                .append(" (id ").append(info.getLockOwnerId()).append(')');
        for (StackTraceElement element : info.getStackTrace())
        {
            value.append("\n\tat ").append(element);
        }
        return new ThreadDeadlockEntry(key, value.toString());
    }

    /**
     * @return the frames, one a line
     */
    public static String format(StackTraceElement[] frames)
    {
        StringBuilder text = new StringBuilder();
        for (StackTraceElement frame : frames)
        {
            // Every frame line ends in a newline; an empty array gives an empty string.
            text.append("\tat ").append(frame).append('\n');
        }
        return text.toString();
    }
}
