/*
 * Fluent builder whose only stored setting is the key reference type; build always holds values
 * strongly.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.util.collections.ConcurrentReferenceHashMap;
import com.fenvetra.ee.util.collections.ReferenceMap;

/**
 * Builds a {@link ReferenceMap} whose keys are held by the given reference type (weak unless
 * told otherwise) and whose values are held strongly. Owner and name are not kept.
 */
public class ReferenceMapBuilder<K, V>
{
    private ConcurrentReferenceHashMap.ReferenceType keyType = ConcurrentReferenceHashMap.ReferenceType.WEAK;

    public ReferenceMapBuilder<K, V> withReferenceType(ConcurrentReferenceHashMap.ReferenceType keyType)
    {
        this.keyType = keyType;
        return this;
    }

    public ReferenceMapBuilder<K, V> withOwner(String owner)
    {
        // Discards its argument and returns this so calls can still be chained; withName does the
        // same.
        return this;
    }

    public ReferenceMapBuilder<K, V> withName(String name)
    {
        return this;
    }

    public ReferenceMap<K, V> build()
    {
        // Each build makes a new map with the current key type, by default WEAK keys and STRONG
        // values.
        return new ReferenceMap<K, V>(keyType, ConcurrentReferenceHashMap.ReferenceType.STRONG);
    }
}
