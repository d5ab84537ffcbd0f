/*
 * Checks that a started MemoryMonitor thread ends once interrupted, waiting at most ten seconds
 * for it to die.
 */
package com.fenvetra.ee.agent.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;

class MemoryMonitorTest
{
    @Test
    void monitorAllocatesUntilInterrupted() throws Exception
    {
        MemoryMonitor monitor = new MemoryMonitor(null);
        monitor.start();
        monitor.interrupt();
        monitor.join(10000);
        assertFalse(monitor.isAlive());
    }
}
