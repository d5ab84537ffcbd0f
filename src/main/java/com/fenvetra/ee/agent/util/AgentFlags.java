/*
 * Plain public static fields that any class can read and write directly. None is volatile or
 * guarded by a lock, so a write on one thread is seen by another only through some other
 * synchronization.
 */
package com.fenvetra.ee.agent.util;

/**
 * Process-wide flags read by the agent's classes. Each starts at false or 0,
 * which selects the straight path through the code that reads it.
 */
public class AgentFlags
{
    public static boolean allFlagsEnabled;
    public static boolean altFlow;
    public static boolean branchGuard;
    public static boolean breakLoops;
    public static boolean enabled;
    public static boolean flag;
    public static boolean flagEnabled;
    public static boolean flowFlag;
    public static boolean flowToggle;
    public static boolean halted;
    public static boolean pocoFlag;
    public static boolean shortCircuit;
    public static boolean state;
    public static boolean toggle;
    public static boolean toggleState;
    public static boolean toggled;
    public static boolean wcfFlag;
    public static boolean webServiceFlag;

    /**
     * No range is declared or checked for these ints, so any value assigned is accepted.
     */
    public static int branchMode;
    public static int controlFlag;
    public static int counter;
    public static int flagCount;
    public static int hashCounter;
    public static int loopGuard;
    public static int mode;
    public static int pooledMessageState;
    public static int remotingCounter;
}
