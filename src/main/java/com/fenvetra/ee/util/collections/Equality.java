/*
 * Static null-safe equality helpers: reference identity, equals with null handling, and
 * element-by-element array comparison.
 */
package com.fenvetra.ee.util.collections;

import java.util.Arrays;

/**
 * Null-safe equality of values and of arrays (arrays compare element by element).
 */
public class Equality {

    private Equality() {
    }

    public static boolean areSame(Object o1, Object o2) {
        return o1 == o2;
    }

    public static boolean areEqual(Object o1, Object o2) {
        // Two nulls are equal; null and a non-null value are not.
        return o1 == null ? o2 == null : o1.equals(o2);
    }

    public static boolean areEqual(Object[] a1, Object[] a2) {
        // Compares elements with equals, in order; two null arrays are equal, and nested arrays
        // compare by reference.
        return Arrays.equals(a1, a2);
    }

    public static boolean arraysEqual(Object[] a1, Object[] a2) {
        return Arrays.equals(a1, a2);
    }

    public static boolean isEqual(Object o1, Object o2) {
        return areEqual(o1, o2);
    }

    public static boolean isEqual(Object[] a1, Object[] a2) {
        return Arrays.equals(a1, a2);
    }
}
