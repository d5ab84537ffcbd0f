package com.fenvetra.ee.util.collections;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collection and array helpers over {@link Arrays} and {@link Collections}.
 */
public class CollectionUtils2 {

    private CollectionUtils2() {
    }

    /**
     * @return the items as a list, or an empty list when {@code items} is null
     */
    @SafeVarargs
    public static <T> List<T> asList(T... items) {
        return items == null ? Collections.<T>emptyList() : Arrays.asList(items);
    }

    public static <T> List<T> emptyList() {
        return Collections.emptyList();
    }

    public static <T> Set<T> emptySet() {
        return Collections.emptySet();
    }

    public static <K, V> Map<K, V> emptyMap() {
        return Collections.emptyMap();
    }

    public static <T> T[] toArray(Collection<? extends T> coll, T[] array) {
        return coll.toArray(array);
    }

    /**
     * @return a new set of the items, or an empty set when {@code items} is null
     */
    public static <T> Set<T> toSet(T[] items) {
        Set<T> set = new HashSet<T>();
        if (items != null) {
            Collections.addAll(set, items);
        }
        return set;
    }

    public static <T extends Comparable<? super T>> void sort(List<T> list) {
        Collections.sort(list);
    }

    public static <T> void sort(List<T> list, Comparator<? super T> comparator) {
        Collections.sort(list, comparator);
    }

    public static String arrayToString(Object[] array) {
        return Arrays.toString(array);
    }

    public static boolean arraysEqual(Object[] a1, Object[] a2) {
        return Arrays.equals(a1, a2);
    }

    public static <T> int arrayHashCode(T[] array) {
        return CollectionUtils.arrayHashCode(array);
    }
}
