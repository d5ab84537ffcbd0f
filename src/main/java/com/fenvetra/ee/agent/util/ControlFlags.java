/*
 * Process-wide static flags, volatile so a write on one thread is visible to readers on any other
 * thread.
 */
package com.fenvetra.ee.agent.util;

/**
 * Flag holder; the flags start at false.
 */
public final class ControlFlags
{
    public static volatile boolean alternatePath;

    public static volatile boolean active;

    public static volatile boolean toggle;

    private ControlFlags()
    {
    }
}
