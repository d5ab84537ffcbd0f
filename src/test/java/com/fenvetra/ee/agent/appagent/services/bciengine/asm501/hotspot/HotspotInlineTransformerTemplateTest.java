/*
 * Drives the inline hotspot template through the boot bridge, the way instrumented code calls it,
 * and reads the calls it records in the thread's BootHotspotData. Each test sets up a transaction
 * that starts at 1000 ms, a clock the helpers move by hand, a CPU getter that returns 0 and a 10
 * ms trim threshold, then binds a new template and calls methodStart and methodEnd under its id.
 * These are process-wide statics, so the teardown clears the thread local, the CPU getter and the
 * delegator.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.hotspot;

import com.fenvetra.ee.agent.appagent.boot.hotspot.BootHotspotData;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.BaseMethodInterceptorDelegatorBoot;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.FastInterceptorClassRegistryBoot;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.BaseMethodInterceptorDelegatorImpl;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class HotspotInlineTransformerTemplateTest
{
    private static final String CLASS = "a.Timed";

    private BootHotspotData data;
    private int id;

    @BeforeEach
    void startTransaction()
    {
        BootHotspotData.threadCPUGetter = () -> 0L;
        // Calls shorter than 10 ms are dropped: in the first test a 1 ms call goes and a 16 ms
        // call stays.
        BootHotspotData.HOTSPOT_TRIM_THRESHOLD_MS = 10;
        BootHotspotData.currentTime = 1000;
        data = new BootHotspotData();
        data.txnStartTime = 1000;
        // Each kept call takes three ints, so 30 ints hold ten records; the stack and exit flags
        // allow ten nested calls.
        data.runData = new int[30];
        data.stack = new short[10];
        data.isExitPoint = new boolean[10];
        BootHotspotData.hotspotThreadLocal.set(data);
        BaseMethodInterceptorDelegatorBoot.setDelegator(new BaseMethodInterceptorDelegatorImpl());
        // The returned id is passed on every bridge call below and is written as the first int of
        // each record.
        id = FastInterceptorClassRegistryBoot.bindFastInterceptorInstance(new HotspotInlineTransformerTemplate());
    }

    @AfterEach
    void endTransaction()
    {
        BootHotspotData.hotspotThreadLocal.remove();
        BootHotspotData.threadCPUGetter = null;
        BaseMethodInterceptorDelegatorBoot.setDelegator(null);
    }

    private void enter(String method, long time)
    {
        // The shared clock is set before the bridge call, so the recorded time is exactly this
        // argument.
        BootHotspotData.currentTime = time;
        BaseMethodInterceptorDelegatorBoot.methodStart(id, null, CLASS, method, new Object[0]);
    }

    private void exit(String method, long time)
    {
        BootHotspotData.currentTime = time;
        BaseMethodInterceptorDelegatorBoot.methodEnd(id, null, CLASS, method, new Object[0], null, null);
    }

    @Test
    void recordsTheCallsThroughTheBridgeAndTrimsTheShortOnes()
    {
        enter("outer", 1001);
        enter("fast", 1002);
        exit("fast", 1003);       // 1 ms: dropped
        enter("slow", 1004);
        exit("slow", 1020);       // 16 ms: kept
        exit("outer", 1021);      // 20 ms: kept

        // Two kept calls times three ints gives 6; every enter has its exit, so the stack pointer
        // is back at 0; callCount is 3 because it also counts the dropped fast call.
        assertEquals(6, data.dataPtr);
        assertEquals(0, data.stackPtr);
        assertEquals(3, data.callCount);
        assertFalse(data.corrupted);
        // the interceptor's id, start and end time, relative to the transaction start
        assertArrayEquals(new int[] {id, 1, 21, id, 4, 20}, Arrays.copyOf(data.runData, 6));
    }

    @Test
    void nothingIsRecordedOutsideATransactionOrWithoutACpuGetter()
    {
        // A start time of 0 means no transaction is open, and the second round below has no CPU
        // getter.
        data.txnStartTime = 0;
        enter("outer", 1001);
        exit("outer", 1100);
        BootHotspotData.threadCPUGetter = null;
        data.txnStartTime = 1000;
        enter("outer", 1001);
        exit("outer", 1100);

        assertEquals(0, data.dataPtr);
        assertEquals(0, data.callCount);
    }

    @Test
    void aNewTemplateKeepsTheOpenCallsOfEveryThread()
    {
        enter("outer", 1001);
        // Building a second template while outer is still open must not drop the open entry.
        new HotspotInlineTransformerTemplate();
        exit("outer", 1100);

        assertEquals(3, data.dataPtr);
        // The end time is 1100 - 1000 = 100, relative to the transaction start.
        assertEquals(100, data.runData[2]);
    }
}
