package com.fenvetra.ee.agent.util;

/**
 * A map from long keys to long values.
 */
public interface LongMap
{
}
