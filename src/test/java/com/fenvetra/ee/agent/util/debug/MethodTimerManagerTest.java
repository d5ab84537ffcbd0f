/*
 * Checks MethodTimerManager's per-thread timing. With no method chosen, the EUM read-header hooks
 * leave this thread's start times unset. Each start and stop pair adds one to this thread's count
 * for its Id. After collectSnapshot, both the snapshot's and the thread's count for that Id read
 * zero.
 */
package com.fenvetra.ee.agent.util.debug;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class MethodTimerManagerTest
{
    @Test
    void timersCountPerThreadAndTheReportResetsThem()
    {
        // no method is chosen for timing: the EUM hooks time nothing
        MethodTimerManager.beginEumReadHeader();
        MethodTimerManager.endEumReadHeader();
        assertNull(MethodTimerManager.threadStartTimes.get());

        MethodTimerManager.startTiming(MethodTimer.Id.EUMOnTxBegin);
        MethodTimerManager.stopTiming(MethodTimer.Id.EUMOnTxBegin);
        MethodTimerManager.startTiming(MethodTimer.Id.EUMOnTxBegin);
        MethodTimerManager.stopTiming(MethodTimer.Id.EUMOnTxBegin);
        // Two pairs on this thread give 2, indexed by the Id's ordinal.
        assertEquals(2, MethodTimerManager.threadCounts.get()[MethodTimer.Id.EUMOnTxBegin.ordinal()].value);

        TimingSnapshot report = MethodTimerManager.collectSnapshot();
        assertEquals(0, report.counts[MethodTimer.Id.EUMOnTxBegin.ordinal()].value);
        assertEquals(0, MethodTimerManager.threadCounts.get()[MethodTimer.Id.EUMOnTxBegin.ordinal()].value);
        // Only expected not to throw.
        MethodTimerManager.logReport();
    }
}
