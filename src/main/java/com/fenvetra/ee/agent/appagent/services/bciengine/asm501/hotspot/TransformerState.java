/*
 * Holds the state of one open call: references to the thread's BootHotspotData buffers, plus the
 * start time, transaction start and CPU settings read at entry, so the matching exit computes the
 * duration from its own values.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.hotspot;

import com.fenvetra.ee.agent.appagent.boot.hotspot.BootHotspotData;
import com.fenvetra.ee.agent.appagent.boot.hotspot.INonBootThreadCPUGetter;

class TransformerState {
    BootHotspotData hotspotData;
    int[] runData;
    short[] stack;
    int stackPtr;
    int startTime;
    INonBootThreadCPUGetter cpuGetter;
    long txnStartTime;
    boolean collectCPU;
    final HotspotInlineTransformerTemplate template;

    TransformerState(HotspotInlineTransformerTemplate owner) {
        template = owner;
    }
}
