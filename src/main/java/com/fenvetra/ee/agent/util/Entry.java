/*
 * Mutable pair with package-private fields that callers fill directly.
 */
package com.fenvetra.ee.agent.util;

/**
 * A used slot of a {@link Table}: its index and its value.
 */
final class Entry
{
    int index;
    long value;
}
