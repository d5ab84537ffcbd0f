/*
 * Small reflection steps: whether a class is an array of primitives, a class's full or short name,
 * and a new array typed after an object's runtime class.
 */
package com.fenvetra.ee.util.reflect;

import com.fenvetra.ee.util.string.StringUtils;

import java.lang.reflect.Array;

/**
 * Class names and arrays by reflection.
 */
public class Reflections {

    private Reflections() {
    }

    /**
     * @return true if {@code clazz} is an array of primitives
     */
    public static boolean needsSpecialFormat(Class<?> clazz) {
        // int[] gives true; Integer[] and int give false. For a non-array, isArray stops the check
        // before getComponentType's null result is used.
        return clazz.isArray() && clazz.getComponentType().isPrimitive();
    }

    public static String getClassName(Class<?> clazz) {
        return clazz.getName();
    }

    /**
     * @return the name of {@code clazz} without its package
     */
    public static String getShortName(Class<?> clazz) {
        return StringUtils.getSimpleName(clazz.getName());
    }

    /**
     * @return a new array of {@code size} elements of the class of {@code obj}
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] newArray(T obj, int size) {
        // The array type comes from obj's runtime class, so newArray("a", 3) gives a String[3] of
        // nulls. If obj is a subclass of T, storing another T there later throws
        // ArrayStoreException; a null obj throws NullPointerException.
        return (T[]) Array.newInstance(obj.getClass(), size);
    }
}
