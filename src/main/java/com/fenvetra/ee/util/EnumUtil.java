/*
 * Static helpers that look up enum constants by exact name and turn constants back into names.
 */
package com.fenvetra.ee.util;

/**
 * Enum constants by name and names of constants.
 */
public class EnumUtil {

    private EnumUtil() {
    }

    /**
     * @throws IllegalArgumentException if {@code name} names no constant of {@code type}
     */
    public static <E extends Enum<E>> E parseEnum(Class<E> type, String name) {
        // Case sensitive: "weak" does not find WEAK, and a null name throws NullPointerException.
        return Enum.valueOf(type, name);
    }

    /**
     * @return the name of {@code value}, or of {@code defaultValue} when value is null
     */
    public static <E extends Enum<E>> String nameOf(E value, E defaultValue) {
        // When both value and defaultValue are null the call throws NullPointerException.
        return (value != null ? value : defaultValue).name();
    }
}
