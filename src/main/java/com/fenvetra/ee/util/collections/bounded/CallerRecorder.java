/*
 * The one method takes the BoundedCollectionKey of the collection whose caller is recorded.
 */
package com.fenvetra.ee.util.collections.bounded;

/**
 * Records which code uses a bounded collection.
 */
public interface CallerRecorder
{
    void recordCaller(BoundedCollectionKey key);
}
