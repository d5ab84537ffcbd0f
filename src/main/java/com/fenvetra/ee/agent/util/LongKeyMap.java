/*
 * A long-keyed map that is also a LongMap and Sized; lookups return slot indices that the
 * index-based accessors and swapSlots then read or rearrange.
 */
package com.fenvetra.ee.agent.util;

public interface LongKeyMap extends LongMap, Sized {

    int findIndex(long proposed);

    int findSlot(long key);

    int probe(long x);

    int countOf(long targ);

    void removeKey(long key);

    void putValue(int index, long value);

    long getValue(int index, long Ezero);

    long keyAt(int index);

    long valueAt(int index);

    void swapSlots(int i, int j);

    boolean equals(Object obj);

    int hashCode();
}
