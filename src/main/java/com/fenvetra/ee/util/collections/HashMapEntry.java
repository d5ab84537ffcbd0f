package com.fenvetra.ee.util.collections;

import java.util.HashMap;
import java.util.Map;

class HashMapEntry<K,V> implements Map.Entry<K,V> {
    HashMapEntry<K,V> next;
    K key;
    V value;
    int hash;

    /**
     * Creates an empty HashMapEntry.
     */
    HashMapEntry() {
        clear();
    }

    /**
     * Creates a new HashMapEntry consisting of the given elements.
     */
    HashMapEntry(int hash, K key, V value, HashMapEntry<K,V> next) {
        this.hash = hash;
        this.key = key;
        this.value = value;
        this.next = next;
    }

    /**
     * Replaces the elements of this HashMapEntry with the given elements. Otherwise
     * this method would be equivalent to using the constructor.
     */
    void set(int hash, K key, V value, HashMapEntry<K,V> next) {
        this.hash = hash;
        this.key = key;
        this.value = value;
        this.next = next;
    }

    /**
     * Clears the elements of this HashMapEntry.
     */
    public void clear() {
        hash = -1;
        key = null;
        value = null;
        next = null;
    }

    public final K getKey() {
        return key;
    }

    public final V getValue() {
        return value;
    }

    public final V setValue(V newValue) {
        V oldValue = value;
        value = newValue;
        return oldValue;
    }

    public final boolean equals(Object o) {
        if (!(o instanceof Map.Entry))
            return false;
        Map.Entry e = (Map.Entry)o;
        Object k1 = getKey();
        Object k2 = e.getKey();
        if (k1 == k2 || (k1 != null && k1.equals(k2))) {
            Object v1 = getValue();
            Object v2 = e.getValue();
            if (v1 == v2 || (v1 != null && v1.equals(v2)))
                return true;
        }
        return false;
    }

    public final int hashCode() {
        return (key==null   ? 0 : key.hashCode()) ^ (value==null ? 0 : value.hashCode());
    }

    public final String toString() {
        return getKey() + "=" + getValue();
    }

    void onAccess(HashMap<K,V> m) { }
    void onInsert(HashMap<K,V> m) { }

}
