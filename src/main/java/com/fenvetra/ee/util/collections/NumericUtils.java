/*
 * Compares doubles with Double.compare rather than ==, so NaN equals NaN while 0.0 and -0.0
 * differ.
 */
package com.fenvetra.ee.util.collections;

/**
 * Equality of floating point values by their bits, as their hash codes take them.
 */
public class NumericUtils {

    private NumericUtils() {
    }

    public static boolean areEqual(double d1, double d2) {
        return Double.compare(d1, d2) == 0;
    }
}
