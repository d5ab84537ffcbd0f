/*
 * All three methods return Arrays.hashCode of the array they get, so a null element counts as 0, a
 * null array gives 0, and hash(a, b) always equals combine(a, b).
 */
package com.fenvetra.ee.util.collections;

import java.util.Arrays;

/**
 * Null-safe hash codes of several values and of arrays.
 */
public class HashCombiner {

    private HashCombiner() {
    }

    public static int hash(Object... values) {
        return Arrays.hashCode(values);
    }

    public static int combine(Object... values) {
        return Arrays.hashCode(values);
    }

    public static int hashArray(Object[] values) {
        return Arrays.hashCode(values);
    }
}
