package com.fenvetra.ee.agent.util;

/**
 * What a {@link MemoryMonitor} reports to.
 */
interface ResourceTracker
{
}
