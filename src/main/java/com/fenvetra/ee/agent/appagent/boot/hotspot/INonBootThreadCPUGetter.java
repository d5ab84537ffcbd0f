/*
 * Supplies the current thread's CPU time to hotspot timing, which times no call while no getter is
 * set.
 */
package com.fenvetra.ee.agent.appagent.boot.hotspot;

/**
 * Gives the CPU time of the calling thread to the hotspot code woven into classes of any loader.
 */
public interface INonBootThreadCPUGetter
{
    long getCPUTimeForCurrentThread();
}
