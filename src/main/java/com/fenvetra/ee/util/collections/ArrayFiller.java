/*
 * Static helpers that delegate to java.util.Arrays to fill ranges of arrays and to print arrays,
 * nested ones included.
 */
package com.fenvetra.ee.util.collections;

import java.util.Arrays;

/**
 * Fills and formats arrays, over {@link Arrays}.
 */
public class ArrayFiller {

    private ArrayFiller() {
    }

    /**
     * Fills from fromIndex inclusive to toIndex exclusive; fromIndex greater than toIndex throws
     * IllegalArgumentException, and a bound out of range throws ArrayIndexOutOfBoundsException.
     */
    public static void fill(short[] array, int fromIndex, int toIndex, short value) {
        Arrays.fill(array, fromIndex, toIndex, value);
    }

    public static void fill(int[] array, int fromIndex, int toIndex, int value) {
        Arrays.fill(array, fromIndex, toIndex, value);
    }

    /**
     * A value whose type the array cannot hold throws ArrayStoreException.
     */
    public static void fill(Object[] array, int fromIndex, int toIndex, Object value) {
        Arrays.fill(array, fromIndex, toIndex, value);
    }

    /**
     * @return true if {@code obj} is an array of objects
     */
    public static boolean needsObjectFormat(Object obj) {
        // True for any array with reference elements, such as String[] or int[][]; false for int[]
        // and for null.
        return obj instanceof Object[];
    }

    /**
     * @return the elements of an array of objects, arrays within it included
     */
    public static String formatObject(Object obj) {
        return Arrays.deepToString((Object[]) obj);
    }

    /**
     * @return the elements of an array of primitives
     */
    public static String formatSpecial(Object obj) {
        // an array of primitives in an Object[] prints its elements
        String s = Arrays.deepToString(new Object[] {obj});
        // Example: an int[] {1, 2} wrapped this way prints as "[[1, 2]]", and dropping the outer
        // brackets leaves "[1, 2]".
        return s.substring(1, s.length() - 1);
    }
}
