/*
 * Adds shorthand constructors to ConcurrentReferenceHashMap. The no-argument one takes the
 * parent's defaults, and the single-Option one keeps the default capacity and reference types. The
 * others pick the key and value reference types, with the default or a given capacity.
 */
package com.fenvetra.ee.util.collections;

import java.util.EnumSet;

/**
 * The agent's reference map: by default weak keys and strong values.
 *
 * @see ConcurrentReferenceHashMap
 */
public class ReferenceMap<K, V> extends ConcurrentReferenceHashMap<K, V> {

    public ReferenceMap() {
        super();
    }

    public ReferenceMap(Option option) {
        super(DEFAULT_INITIAL_CAPACITY, DEFAULT_KEY_TYPE, DEFAULT_VALUE_TYPE, EnumSet.of(option));
    }

    public ReferenceMap(ReferenceType keyType, ReferenceType valueType) {
        super(DEFAULT_INITIAL_CAPACITY, keyType, valueType);
    }

    public ReferenceMap(int initialCapacity, ReferenceType keyType, ReferenceType valueType) {
        super(initialCapacity, keyType, valueType);
    }
}
