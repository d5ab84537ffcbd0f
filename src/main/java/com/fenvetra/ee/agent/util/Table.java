/*
 * Parallel arrays of one capacity, indexed alike by slot.
 */
package com.fenvetra.ee.agent.util;

/**
 * The slots of an open-addressing long map: keys, whether each slot is used, values.
 */
final class Table
{
    final long[] keys;
    /**
     * Needed because 0 is a valid key, so an empty slot cannot be told apart by its key alone.
     */
    final boolean[] used;
    final long[] values;

    Table(int capacity)
    {
        keys = new long[capacity];
        used = new boolean[capacity];
        values = new long[capacity];
    }
}
