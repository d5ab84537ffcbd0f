package com.fenvetra.ee.agent.util;

/**
 * An object a {@link MemoryMonitor} allocates, only to be collected.
 */
class MemoryProbe
{
}
