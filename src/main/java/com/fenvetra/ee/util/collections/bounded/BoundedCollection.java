/*
 * Lets code ask any bounded collection for its current size through getSize, whatever its kind.
 */
package com.fenvetra.ee.util.collections.bounded;

/**
 * A collection that holds at most a bound of elements.
 */
public interface BoundedCollection
{
    int getSize();
}
