package com.fenvetra.ee.agent.util;

/**
 * An entry of an {@link InstrumentationCache}.
 */
public interface InstrumentationEntry
{
}
