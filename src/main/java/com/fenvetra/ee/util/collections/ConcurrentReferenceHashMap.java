/*
 * Map backed by a ConcurrentHashMap from KeyRef wrappers to ValueRef wrappers, where each wrapper
 * holds its object either strongly or through a weak or soft reference. Every weak or soft
 * reference is registered with one shared queue and carries the KeyRef of its entry, so
 * purgeStaleEntries can drain the queue and remove exactly those entries. Reads wrap the caller's
 * key in a temporary StrongKey that hashes and compares like the stored wrapper, and they skip
 * collected entries without purging. Every write except clear purges first, so a stale entry lasts
 * at most until the next write.
 */
package com.fenvetra.ee.util.collections;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * A concurrent map whose keys and values are each held strongly, weakly or softly. An entry whose
 * key or value has been collected is no longer seen, and is removed on the next write or
 * {@link #purgeStaleEntries()}. Keys compare by {@code equals}, or by identity with
 * {@link Option#IDENTITY_COMPARISONS}. Null keys and values are not allowed.
 */
public class ConcurrentReferenceHashMap<K, V> extends AbstractMap<K, V> implements ConcurrentMap<K, V> {

    /**
     * STRONG keeps the object in a field; WEAK and SOFT hold it through java.lang.ref references,
     * and the collector keeps soft ones until memory runs low.
     */
    public enum ReferenceType { STRONG, WEAK, SOFT }

    /**
     * IDENTITY_COMPARISONS makes keys match by == and System.identityHashCode instead of equals
     * and hashCode.
     */
    public enum Option { IDENTITY_COMPARISONS }

    /**
     * With these defaults an entry vanishes once nothing else holds its key, while its value stays
     * for as long as the key does.
     */
    static final ReferenceType DEFAULT_KEY_TYPE = ReferenceType.WEAK;
    static final ReferenceType DEFAULT_VALUE_TYPE = ReferenceType.STRONG;
    static final int DEFAULT_INITIAL_CAPACITY = 16;

    /**
     * Can still hold entries whose key or value was collected until they are purged; entryCount
     * counts them, while size and iteration skip them.
     */
    private final ConcurrentHashMap<KeyRef, ValueRef> table;
    /**
     * Shared by keys and values: each weak or soft reference of an entry arrives here once its
     * referent is cleared.
     */
    private final ReferenceQueue<Object> queue = new ReferenceQueue<Object>();
    private final ReferenceType keyType;
    private final ReferenceType valueType;
    private final boolean identityComparisons;
    /**
     * Built on the first call to entrySet and reused afterwards; it keeps no state of its own and
     * reads through to the table.
     */
    private Set<Map.Entry<K, V>> entrySet;

    public ConcurrentReferenceHashMap(int initialCapacity, ReferenceType keyType, ReferenceType valueType,
                                      EnumSet<Option> options) {
        this.table = new ConcurrentHashMap<KeyRef, ValueRef>(initialCapacity);
        this.keyType = keyType;
        this.valueType = valueType;
        // A null options set means equals comparisons. A null key or value type is neither STRONG
        // nor SOFT, so it behaves as WEAK.
        this.identityComparisons = options != null && options.contains(Option.IDENTITY_COMPARISONS);
    }

    public ConcurrentReferenceHashMap(int initialCapacity, ReferenceType keyType, ReferenceType valueType) {
        this(initialCapacity, keyType, valueType, null);
    }

    public ConcurrentReferenceHashMap() {
        this(DEFAULT_INITIAL_CAPACITY, DEFAULT_KEY_TYPE, DEFAULT_VALUE_TYPE, null);
    }

    /** A held key: equal to another held or looked-up key when their referents are. */
    private abstract static class KeyRef {
        abstract Object key();

        abstract int hash();

        abstract boolean identity();

        @Override
        public int hashCode() {
            return hash();
        }

        @Override
        public boolean equals(Object o) {
            // A wrapper whose key was collected still equals itself, which lets purgeStaleEntries
            // find its entry with table.get(owner).
            if (o == this) {
                return true;
            }
            if (!(o instanceof KeyRef)) {
                return false;
            }
            Object k = key();
            Object other = ((KeyRef) o).key();
            // A collected key matches no other wrapper, so lookups never return a stale entry;
            // putting an equal key then adds a new entry beside the stale one until that one is
            // purged.
            if (k == null || other == null) {
                return false;
            }
            // Only this side's identity flag is read; every wrapper of one map is built with the
            // same flag, so both sides agree.
            return identity() ? k == other : k.equals(other);
        }
    }

    /**
     * Used for STRONG keys and for every lookup key; its hash is recomputed from the live key on
     * each call.
     */
    private static final class StrongKey extends KeyRef {
        private final Object key;
        private final boolean identity;

        StrongKey(Object key, boolean identity) {
            this.key = key;
            this.identity = identity;
        }

        Object key() { return key; }

        /**
         * Same hash rule as RefKey, so a lookup wrapper lands in the stored wrapper's bucket; in
         * identity mode both sides use System.identityHashCode.
         */
        int hash() { return identity ? System.identityHashCode(key) : key.hashCode(); }

        boolean identity() { return identity; }
    }

    /**
     * Key held weakly or softly; its reference names this wrapper as owner, so a queued key leads
     * back to its entry.
     */
    private static final class RefKey extends KeyRef {
        private final Reference<Object> ref;
        private final int hash;
        private final boolean identity;

        RefKey(Object key, ReferenceType type, boolean identity, ReferenceQueue<Object> queue) {
            // Any type other than SOFT gives a weak reference; newKey never passes STRONG here.
            this.ref = type == ReferenceType.SOFT ? new SoftRef(key, queue, this) : new WeakRef(key, queue, this);
            // The hash is taken now, while the key is live, so hashCode stays the same after
            // collection and the stale entry can still be found and removed.
            this.hash = identity ? System.identityHashCode(key) : key.hashCode();
            this.identity = identity;
        }

        Object key() { return ref.get(); }

        int hash() { return hash; }

        boolean identity() { return identity; }
    }

    /** A held value; STRONG values are held in the field, others through a reference. */
    private static final class ValueRef {
        private final Object value;
        private final Reference<Object> ref;

        /**
         * For STRONG the reference field stays null and get returns the field; otherwise only the
         * reference holds the value, and owner ties it to its entry.
         */
        ValueRef(Object value, ReferenceType type, KeyRef owner, ReferenceQueue<Object> queue) {
            if (type == ReferenceType.STRONG) {
                this.value = value;
                this.ref = null;
            } else {
                this.value = null;
                this.ref = type == ReferenceType.SOFT ? new SoftRef(value, queue, owner) : new WeakRef(value, queue, owner);
            }
        }

        /**
         * Returns null once a weak or soft value is collected, which the map reads as no mapping.
         */
        Object get() { return ref == null ? value : ref.get(); }
    }

    /** Queued references know the key entry they clear. */
    private interface Stale { KeyRef owner(); }

    /**
     * WeakReference and SoftReference subclasses that carry the owning KeyRef, the only thing
     * purgeStaleEntries needs from a queued reference.
     */
    private static final class WeakRef extends WeakReference<Object> implements Stale {
        private final KeyRef owner;

        WeakRef(Object referent, ReferenceQueue<Object> queue, KeyRef owner) {
            super(referent, queue);
            this.owner = owner;
        }

        public KeyRef owner() { return owner; }
    }

    private static final class SoftRef extends SoftReference<Object> implements Stale {
        private final KeyRef owner;

        SoftRef(Object referent, ReferenceQueue<Object> queue, KeyRef owner) {
            super(referent, queue);
            this.owner = owner;
        }

        public KeyRef owner() { return owner; }
    }

    /**
     * Builds a throwaway StrongKey for reads and removals, so no reference is created or queued;
     * with weak String keys, lookupKey("a") hashes as "a".hashCode() like the stored RefKey and
     * matches it by equals. A null key throws NullPointerException, since the map allows none.
     */
    private KeyRef lookupKey(Object key) {
        if (key == null) {
            throw new NullPointerException();
        }
        return new StrongKey(key, identityComparisons);
    }

    /**
     * Builds the wrapper that is stored in the table; a weak or soft one registers its reference
     * with the queue.
     */
    private KeyRef newKey(Object key) {
        if (key == null) {
            throw new NullPointerException();
        }
        return keyType == ReferenceType.STRONG ? new StrongKey(key, identityComparisons)
                : new RefKey(key, keyType, identityComparisons, queue);
    }

    /**
     * The value's reference is tied to owner, so owner must compare equal to the stored key while
     * that key lives, or purge cannot reach the entry.
     */
    private ValueRef newValue(Object value, KeyRef owner) {
        if (value == null) {
            throw new NullPointerException();
        }
        return new ValueRef(value, valueType, owner, queue);
    }

    @SuppressWarnings("unchecked")
    private static <T> T deref(ValueRef ref) {
        return ref == null ? null : (T) ref.get();
    }

    /**
     * Removes the entries whose key or value has been collected.
     */
    public void purgeStaleEntries() {
        Reference<?> ref;
        // A non-blocking poll drains whatever the collector has queued so far; each reference came
        // from either a key or a value.
        while ((ref = queue.poll()) != null) {
            KeyRef owner = ((Stale) ref).owner();
            ValueRef current = table.get(owner);
            // Rechecks before removing, because after a value was collected the same key may have
            // been put again with a live value, and that entry must stay. Example: weak value V1
            // is collected, put(k, V2) stores V2 under the same stored key wrapper, and when V1's
            // reference is drained it finds V2 live and removes nothing.
            if (current != null && (owner.key() == null || current.get() == null)) {
                // Conditional remove, so an entry replaced between the get and the remove is left
                // alone.
                table.remove(owner, current);
            }
        }
    }

    /**
     * @return the number of entries held, counting those not yet purged
     */
    public int entryCount() {
        // Table size without liveness checks; it can exceed size() until a purge runs.
        return table.size();
    }

    @Override
    public V get(Object key) {
        // Does not purge; a collected value reads as absent.
        return deref(table.get(lookupKey(key)));
    }

    @Override
    public boolean containsKey(Object key) {
        // True only for a live value, so a key whose value was collected reads as absent.
        return get(key) != null;
    }

    @Override
    public V put(K key, V value) {
        purgeStaleEntries();
        // The key wrapper is built first so the value can name it as owner. If an equal key is
        // already stored, ConcurrentHashMap keeps the stored wrapper and only the value changes;
        // the result is the previous live value, or null.
        KeyRef k = newKey(key);
        return deref(table.put(k, newValue(value, k)));
    }

    @Override
    public V putIfAbsent(K key, V value) {
        purgeStaleEntries();
        KeyRef k = newKey(key);
        ValueRef v = newValue(value, k);
        // Loops until it inserts or sees a live value. Example: the entry holds a collected value,
        // so deref gives null and replace swaps in v if the entry is unchanged; if another thread
        // changed or removed it first, replace fails and the loop tries putIfAbsent again.
        while (true) {
            ValueRef old = table.putIfAbsent(k, v);
            if (old == null) {
                return null;
            }
            V oldValue = deref(old);
            if (oldValue != null) {
                return oldValue;
            }
            // the value held was collected: take its place
            if (table.replace(k, old, v)) {
                return null;
            }
        }
    }

    @Override
    public V remove(Object key) {
        purgeStaleEntries();
        // Returns null both when nothing was mapped and when the removed value had been collected.
        return deref(table.remove(lookupKey(key)));
    }

    @Override
    public boolean remove(Object key, Object value) {
        purgeStaleEntries();
        KeyRef k = lookupKey(key);
        ValueRef old = table.get(k);
        // Removes only if value equals the live value and the entry still holds the wrapper read
        // here; a null argument or a collected value gives false.
        return old != null && value != null && value.equals(old.get()) && table.remove(k, old);
    }

    @Override
    public boolean replace(K key, V oldValue, V newValue) {
        purgeStaleEntries();
        KeyRef k = lookupKey(key);
        ValueRef old = table.get(k);
        // A collected current value never equals oldValue, so such an entry is not replaced.
        if (old == null || oldValue == null || !oldValue.equals(old.get())) {
            return false;
        }
        // The new value's owner is a fresh wrapper for the same key; the table keeps its stored
        // key wrapper, and purge reaches the entry through key equality.
        KeyRef held = newKey(key);
        // Fails if the entry changed since it was read.
        return table.replace(k, old, newValue(newValue, held));
    }

    @Override
    public V replace(K key, V value) {
        purgeStaleEntries();
        KeyRef k = lookupKey(key);
        // Checks the raw table, so a key whose value was collected still counts as present, takes
        // the new value, and null is returned for the old one.
        if (!table.containsKey(k)) {
            return null;
        }
        KeyRef held = newKey(key);
        return deref(table.replace(k, newValue(value, held)));
    }

    @Override
    public void clear() {
        table.clear();
        // Drains the references of the cleared entries; a reference queued after this finds no
        // entry, or a live one, and purge skips it.
        while (queue.poll() != null) {
            // drop the references of removed entries
        }
    }

    @Override
    public int size() {
        // Walks every entry, O(n), and counts only those with a live key and value; under
        // concurrent writes the count is only a moment's estimate.
        int n = 0;
        for (Map.Entry<KeyRef, ValueRef> e : table.entrySet()) {
            if (e.getKey().key() != null && e.getValue().get() != null) {
                n++;
            }
        }
        return n;
    }

    @Override
    public boolean isEmpty() {
        // Costs a full walk through size.
        return size() == 0;
    }

    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        if (entrySet == null) {
            entrySet = new EntrySet();
        }
        return entrySet;
    }

    /**
     * View over the map: contains, remove and the rest come from AbstractSet through the iterator,
     * while size and clear go to the map.
     */
    private final class EntrySet extends AbstractSet<Map.Entry<K, V>> {
        @Override
        public Iterator<Map.Entry<K, V>> iterator() {
            return new EntryIterator();
        }

        @Override
        public int size() {
            return ConcurrentReferenceHashMap.this.size();
        }

        @Override
        public void clear() {
            ConcurrentReferenceHashMap.this.clear();
        }
    }

    /** Iterates over the live entries; each entry is a snapshot whose setValue writes through. */
    private final class EntryIterator implements Iterator<Map.Entry<K, V>> {
        /**
         * ConcurrentHashMap's iterator is weakly consistent, so concurrent writes do not throw
         * ConcurrentModificationException.
         */
        private final Iterator<Map.Entry<KeyRef, ValueRef>> it = table.entrySet().iterator();
        private Map.Entry<K, V> next;
        private KeyRef lastKey;
        /**
         * nextKey belongs to the read-ahead entry and lastKey to the one last returned, so calling
         * hasNext before remove does not change which entry remove deletes.
         */
        private KeyRef nextKey;

        @SuppressWarnings("unchecked")
        public boolean hasNext() {
            // Skips entries with a collected key or value; k and v are strong locals captured by
            // the snapshot, so the returned entry's objects stay live while it is held.
            while (next == null && it.hasNext()) {
                Map.Entry<KeyRef, ValueRef> e = it.next();
                final K k = (K) e.getKey().key();
                V v = deref(e.getValue());
                if (k != null && v != null) {
                    nextKey = e.getKey();
                    next = new AbstractMap.SimpleEntry<K, V>(k, v) {
                        @Override
                        public V setValue(V value) {
                            // Writes through with put first, which purges and rejects null, so the
                            // snapshot changes only after the map has accepted the value.
                            put(k, value);
                            return super.setValue(value);
                        }
                    };
                }
            }
            return next != null;
        }

        public Map.Entry<K, V> next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            Map.Entry<K, V> e = next;
            // Only next moves lastKey, which sets up remove for the entry it returns.
            lastKey = nextKey;
            next = null;
            return e;
        }

        public void remove() {
            if (lastKey == null) {
                throw new IllegalStateException();
            }
            // Removes by the stored wrapper itself, which matches by == even if its key has since
            // been collected; a second remove without a next throws IllegalStateException.
            table.remove(lastKey);
            lastKey = null;
        }
    }
}
