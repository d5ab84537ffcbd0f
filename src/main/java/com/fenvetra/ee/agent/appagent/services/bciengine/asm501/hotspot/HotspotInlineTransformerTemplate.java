/*
 * Records per-thread hotspot timings into BootHotspotData buffers. methodStart pushes a fresh
 * TransformerState onto a per-thread stack, resolves the method index and runs
 * methodEntryTemplate. That method copies the thread's buffers into the state, writes a three-int
 * run-data entry and pushes the entry's offset. methodEnd runs methodExitTemplate, which pops the
 * offset, measures the call and then keeps or discards the entry. After that, methodEnd pops the
 * state. All the private accessors go through refToCurrentTopOfStack, so every hook works on the
 * innermost call's state.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.hotspot;

import com.fenvetra.ee.agent.appagent.boot.hotspot.BootHotspotData;
import com.fenvetra.ee.agent.appagent.boot.hotspot.HotspotDirectory;
import com.fenvetra.ee.agent.appagent.boot.hotspot.INonBootThreadCPUGetter;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.IInlineInterceptor;
import com.fenvetra.ee.agent.appagent.kernel.spi.DoNotObfuscate;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline.template.TemplateHook;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline.template.TemplateMethod;
import com.fenvetra.ee.agent.util.AgentFlags;

import java.util.Stack;

public class HotspotInlineTransformerTemplate implements IInlineInterceptor, DoNotObfuscate {

    /**
     * Mirrors the top of refToStack for the current thread and is null when no call is open;
     * methodStart and methodEnd keep the two in step.
     */
    public static ThreadLocal<TransformerState> refToCurrentTopOfStack = new ThreadLocal<TransformerState>();

    public static ThreadLocal<Stack<TransformerState>> refToStack = new ThreadLocal<Stack<TransformerState>>();

    /**
     * Each setter writes to the current thread's top state and does nothing when no state is set.
     */
    private static void setBootHotspotData(BootHotspotData value) {
        TransformerState state = refToCurrentTopOfStack.get();
        if (state != null)
            state.hotspotData = value;
    }

    private static void setStackPtr(int value) {
        TransformerState state = refToCurrentTopOfStack.get();
        if (state != null)
            state.stackPtr = value;
    }

    private static void setStack(short[] value) {
        TransformerState state = refToCurrentTopOfStack.get();
        if (state != null)
            state.stack = value;
    }

    private static void setRunData(int[] value) {
        TransformerState state = refToCurrentTopOfStack.get();
        if (state != null)
            state.runData = value;
    }

    /**
     * Each getter reads the top state and returns null, 0 or false when no state is set.
     */
    private static BootHotspotData getBootHotspotData() {
        TransformerState state = refToCurrentTopOfStack.get();
        if (state != null)
            return state.hotspotData;
        return null;
    }

    private static void setStartTime(int value) {
        TransformerState state = refToCurrentTopOfStack.get();
        if (state != null)
            state.startTime = value;
    }

    private static void setTxnStartTime(long value) {
        TransformerState state = refToCurrentTopOfStack.get();
        if (state != null)
            state.txnStartTime = value;
    }

    private static void setCpuGetter(INonBootThreadCPUGetter value) {
        TransformerState state = refToCurrentTopOfStack.get();
        if (state != null)
            state.cpuGetter = value;
    }

    private static void setCollectCPU(boolean value) {
        TransformerState state = refToCurrentTopOfStack.get();
        if (state != null)
            state.collectCPU = value;
    }

    private static int getStackPtr() {
        TransformerState state = refToCurrentTopOfStack.get();
        if (state != null)
            return state.stackPtr;
        return 0;
    }

    private static short[] getStack() {
        TransformerState state = refToCurrentTopOfStack.get();
        if (state != null)
            return state.stack;
        return null;
    }

    private static int[] getRunData() {
        TransformerState state = refToCurrentTopOfStack.get();
        if (state != null)
            return state.runData;
        return null;
    }

    private static int getStartTime() {
        TransformerState state = refToCurrentTopOfStack.get();
        if (state != null)
            return state.startTime;
        return 0;
    }

    private static long getTxnStartTime() {
        TransformerState state = refToCurrentTopOfStack.get();
        if (state != null)
            return state.txnStartTime;
        return 0;
    }

    private static INonBootThreadCPUGetter getCpuGetter() {
        TransformerState state = refToCurrentTopOfStack.get();
        if (state != null)
            return state.cpuGetter;
        return null;
    }

    private static boolean getCollectCPU() {
        TransformerState state = refToCurrentTopOfStack.get();
        if (state != null)
            return state.collectCPU;
        return false;
    }

    /**
     * Entry hook. aId indexes HotspotDirectory.isExitArray, and btId is stored as the first int of
     * the new run-data entry.
     */
    @TemplateHook(methodTypes = TemplateMethod.MethodType.methodEntry)
    private static void methodEntryTemplate(int aId, int btId) {
        boolean flowFlag = AgentFlags.flowFlag;

        // Nothing is recorded without a thread CPU getter.
        setCpuGetter(BootHotspotData.threadCPUGetter);
        if (getCpuGetter() != null) {
            BootHotspotData[] hotspots = BootHotspotData.hotspots;
            try {
                // Look the data up by thread id; ids beyond the array fall back to the thread local.
                BootHotspotData data;
                long val = Thread.currentThread().getId();
                // For example, thread id 5 with a 64-slot array uses hotspots[5], while id 200
                // falls back to the thread local.
                if (val < hotspots.length) {
                    data = hotspots[(int) val];
                    if (flowFlag) {
                        data = BootHotspotData.hotspotThreadLocal.get();
                    }
                }
                else {
                    data = BootHotspotData.hotspotThreadLocal.get();
                }
                if (data != null &&                                         // No data for this thread
                        data.stackPtr < BootHotspotData.maxDepth) {          // Protect against stack overflow.
                    setTxnStartTime(data.txnStartTime);
                    // An entry is recorded only while the transaction start time is positive and
                    // the thread data is not marked corrupted.
                    if (getTxnStartTime() > 0 && !data.corrupted) {
                        setCollectCPU(data.collectCPU);
                        setStackPtr(data.stackPtr);
                        // The offset is copied so that this entry's position stays fixed while
                        // data.dataPtr advances.
                        short dataPtr = data.dataPtr;
                        setRunData(data.runData);
                        setStack(data.stack);
                        boolean isExit = HotspotDirectory.isExitArray[aId];
                        recordEntry:
                        {
                            try {
                                if (getCollectCPU()) {
                                    // The time source is thread CPU time when collectCPU is set
                                    // and BootHotspotData.currentTime otherwise; the exit hook
                                    // uses the same choice.
                                    data.mostRecentTime = getCpuGetter().getCPUTimeForCurrentThread();
                                    if (flowFlag) {
                                        data.mostRecentTime = BootHotspotData.currentTime;
                                    }
                                }
                                else {
                                    data.mostRecentTime = BootHotspotData.currentTime;
                                }
                                // Start time relative to the transaction start.
                                setStartTime((int) (data.mostRecentTime - getTxnStartTime()));
                                getRunData()[dataPtr + 1] = getStartTime();

                                getRunData()[dataPtr] = btId;
                                // Remember where this call's run data entry starts, so the exit can fill in the elapsed time.
                                getStack()[getStackPtr()] = dataPtr;
                                // Exit-point marks are kept per call depth, in parallel with the
                                // stack.
                                data.isExitPoint[getStackPtr()] = isExit;
                                // increment by 3 for next run data entry
                                data.dataPtr = (short) (dataPtr + 3);
                            }
                            catch (ArrayIndexOutOfBoundsException ex) {
                                // A negative stack pointer means the data is corrupted; otherwise mark the slot as overflowed.
                                if (getStackPtr() < 0) {
                                    data.corrupted = true;
                                    if (!flowFlag) {
                                        break recordEntry;
                                    }
                                }
                                if (getStackPtr() < getStack().length) {
                                    // 32767 is the largest positive short, so it carries no flag
                                    // bit and stays 32767 after the exit hook masks it with
                                    // 0x7fff.
                                    getStack()[getStackPtr()] = (short) 32767;
                                    data.isExitPoint[getStackPtr()] = isExit;
                                }
                            }
                        }
                        // The depth advances on every path out of the labelled block, which keeps
                        // the exit hook's pop matched with this push.
                        setStackPtr(getStackPtr() + 1);
                        data.stackPtr = getStackPtr();
                        data.callCount++;

                        // Set only on this path, so methodExitTemplate does work only for calls
                        // whose entry got this far.
                        setBootHotspotData(data);
                    }
                }
            }
            catch (Throwable t) {
                // Any failure goes to gotException instead of propagating into the instrumented
                // method.
                BootHotspotData.gotException(t, obfuscatedStrings[0]);
            }
        }
    }

    /**
     * Exit hook. The aId parameter is overwritten with the run-data offset popped from the stack.
     */
    @TemplateHook(methodTypes = {TemplateMethod.MethodType.exceptionMethodExit, TemplateMethod.MethodType.normalMethodExit})
    private static Object methodExitTemplate(int aId) {
        boolean flowFlag = AgentFlags.flowFlag;
        if (getBootHotspotData() != null) {
            try {

                // Pop the stack
                setStackPtr(getStackPtr() - 1);
                getBootHotspotData().stackPtr = getStackPtr();
                int flag = getStack()[getStackPtr()];
                // A negative short means bit 15, the flag bit, is set.
                boolean isFlagged = (flag < 0);
                try {

                    // Pass the flag bit on to the parent entry.
                    if (isFlagged && getStackPtr() > 0) {
                        // Setting bit 15 marks the parent as flagged so that it is kept whatever
                        // its own duration. For example, a parent offset of 6 becomes (short)
                        // 0x8006, which is -32762.
                        getStack()[getStackPtr() - 1] = (short) (getStack()[getStackPtr() - 1] | 0xffff8000);
                    }

                    aId = getStack()[getStackPtr()];                            // Run data index, possibly carrying the flag bit

                    // For example, -32762 & 0x7fff gives 6, the parent's run-data offset.
                    aId = aId & 0x00007fff;										// Trim away the flag

                    if (getCollectCPU()) {
                        getBootHotspotData().mostRecentTime = getCpuGetter().getCPUTimeForCurrentThread();
                        if (flowFlag) {
                            getBootHotspotData().mostRecentTime = BootHotspotData.currentTime;
                        }
                    }
                    else
                        getBootHotspotData().mostRecentTime = BootHotspotData.currentTime;

                    int currentElapsedTime = (int) (getBootHotspotData().mostRecentTime - getTxnStartTime());

                    // startTime comes from this call's own TransformerState, set at its entry, so
                    // nested calls cannot overwrite it.
                    int elapsedTimeAdjusted = currentElapsedTime - getStartTime();  // Time spent in this call.
                    // A negative duration marks the thread's data as corrupted.
                    if (elapsedTimeAdjusted < 0) {
                        getBootHotspotData().corrupted = true;
                        if (!flowFlag) {
                            return null;
                        }
                    }

                    // Keep the entry when flagged or when it reaches the trim threshold.
                    if (isFlagged || elapsedTimeAdjusted >= getBootHotspotData().HOTSPOT_TRIM_THRESHOLD_MS) {
                        // The end time is stored relative to the transaction start, like the start
                        // time at offset + 1.
                        getRunData()[aId + 2] = currentElapsedTime;	// + 1 is the method start elapsed time.
                        if (!flowFlag) {
                            return null;
                        }
                    }
                    // Otherwise drop the entry by moving back 3 slots in the run data.
                    getBootHotspotData().dataPtr -= 3;
                }
                catch (ArrayIndexOutOfBoundsException ex) {
                    // An out-of-range index together with a negative depth is treated as
                    // corruption.
                    if (getStackPtr() < 0) {
                        getBootHotspotData().corrupted = true;
                    }
                }
            }
            catch (Throwable t) {
                BootHotspotData.gotException(t, obfuscatedStrings[1]);
            }
        }
        return null;
    }

    /**
     * A new state is created per call so that the nested entry and exit hooks each keep their own
     * startTime and buffer references.
     */
    public void methodStart(Object target, String className, String methodName, Object[] args, int btId, Object hotspotIndex) {
        boolean flowFlag = AgentFlags.flowFlag;

        TransformerState state = new TransformerState(this);
        Stack<TransformerState> stack = refToStack.get();
        if (stack == null) {
            stack = new Stack<TransformerState>();
            refToStack.set(stack);
        }

        // The state is pushed and published as the top before the entry hook runs, because every
        // accessor reads the top.
        stack.push(state);
        refToCurrentTopOfStack.set(state);
        int methodIndex = -1;
        // A Number index is taken directly; otherwise the index is looked up by class and method
        // name.
        if (hotspotIndex instanceof Number) {
            methodIndex = ((Number) hotspotIndex).intValue();
        }
        else {
            // called by woven code as an interceptor, which gives no index
            methodIndex = HotspotDirectory.getHotspotMethodIndex(className, methodName);
        }
        methodEntryTemplate(methodIndex, btId);
        if (AgentFlags.flowToggle) {
            AgentFlags.flowFlag = !flowFlag;
        }
    }

    /**
     * The exit hook is only called when a state is open; the btId it receives is replaced inside
     * the hook. The pop in the finally block restores the parent's state as the top, or null when
     * the stack empties, even if the hook throws.
     */
    public void methodEnd(Object target, String className, String methodName, Object[] args, Throwable throwable, Object returnValue, int btId, Object extra) {
        Stack<TransformerState> stack = refToStack.get();
        if (stack != null && stack.size() > 0) {
            try {
                methodExitTemplate(btId);
            }
            finally {
                stack.pop();
                TransformerState state = stack.size() > 0 ? stack.peek() : null;
                refToCurrentTopOfStack.set(state);
            }
        }
    }


    private static final String[] obfuscatedStrings;

    // Decode the XOR-encoded string table.
    static {
        String[] encoded = {"", ""};
        // As in the table above, character k is XORed with key[k % 5].
        int[] key = {91, 124, 36, 93, 22};
        obfuscatedStrings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int k = 0; k < chars.length; k++) {
                chars[k] = (char) (chars[k] ^ key[k % 5]);
            }
            obfuscatedStrings[n] = new String(chars).intern();
        }
    }
}
