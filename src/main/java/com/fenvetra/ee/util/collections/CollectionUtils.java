/*
 * Static helpers that turn boxed collections into primitive arrays and back, build lists, sets and
 * hash codes, and render objects and lists as text. safeToString keeps an Exception thrown by
 * toString from reaching the caller, and toLimitedString caps the length of a list's output. The
 * text methods build their output from the strings table, which the static initializer fills once
 * when the class loads, XOR-ing each character with a key chosen by its position. Several methods
 * only delegate to Arrays or Collections, and the private constructor stops instances from being
 * made.
 */
package com.fenvetra.ee.util.collections;

import com.fenvetra.ee.util.reflect.Reflections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Collection and array helpers, some over {@link Arrays} and {@link Collections}.
 */
public class CollectionUtils {
    /**
     * Seven fragments, set once by the static initializer: indexes 0 and 1 frame the truncation
     * marker, 2 and 3 are returned for null and empty lists, 4 separates elements, and 5 and 6
     * build the message for a failing toString.
     */
    private final static String[] strings;
    
    private CollectionUtils() {
    }

    public static long[] toLongArray(Set<Long> set) {
        if (set == null) {
            return null;
        }
        // A null element fails on unboxing with a NullPointerException, and the order follows the
        // set's iterator.
        long[] a = new long[set.size()];
        int cnt = 0;
        for (Long id : set) {
            a[cnt++] = id;
        }
        return a;
    }

    public static long[] toLongArray(List<Long> ids) {
        if (ids == null) {
            return null;
        }
        long[] a = new long[ids.size()];
        int cnt = 0;
        for (long id : ids) {
            a[cnt++] = id;
        }
        return a;
    }

    public static int[] copyOf(int[] a, int len) {
        int[] newA = new int[len];
        // The result is truncated or zero-padded: an array of length 3 with len 5 gives its three
        // values and then two zeros, while len 2 keeps only the first two.
        System.arraycopy(a, 0, newA, 0, Math.min(a.length, len));
        return newA;
    }

    public static List<Long> asLongList(long[] array) {
        if(array == null) {
            return null;
        }
        List<Long> intList = new ArrayList<Long>(array.length);
        for(long i : array) {
            intList.add(i);
        }
        return intList;
    }

    public static String safeToString(final Object obj) {
        if(obj == null) {
            return "";
        }
        String toStr = "";
        
        // The checks run in a fixed order: special formats first, then object formats, and the
        // object's own toString only when neither applies.
        if(Reflections.needsSpecialFormat(obj.getClass())) {
            toStr = ArrayFiller.formatSpecial(obj);
        }
        else if(ArrayFiller.needsObjectFormat(obj)) {
            toStr = ArrayFiller.formatObject(obj);
        }
        else {
            // A toString that throws an Exception is replaced by a message naming the exception's
            // class and the object's class.
            try {
                toStr = obj.toString();
            }
            catch(Exception e) {
                StringBuilder sb = new StringBuilder();
                sb.append(strings[6] + Reflections.getClassName(e.getClass()) + strings[5] +
                    Reflections.getClassName(obj.getClass()));
                toStr = sb.toString();
            }
        }
        return toStr;
    }

    public static <T> String toLimitedString(final ArrayList<T> arr, final int maxSize) {
        if (arr == null)
            return strings[2];

        // iMax is -1 for an empty list, which returns before the loop; otherwise the loop ends
        // only through one of its two returns.
        int iMax = arr.size() - 1;
        if (iMax == -1)
            return strings[3];

        StringBuilder b = new StringBuilder();
        b.append('[');
        for (int i = 0; ; i++) {
            String elementStr = String.valueOf(arr.get(i));

            // An element longer than maxSize is cut to maxSize characters plus the marker, and a
            // negative maxSize makes substring throw.
            if (elementStr.length() > maxSize) {
                elementStr = elementStr.substring(0, maxSize) + truncationMarker(maxSize);
            }
            b.append(elementStr);
            
            if (i == iMax) {
                b.append(']');
                return b.toString();
            }
            else if (b.length() > maxSize) {
                b.append(truncationMarker(maxSize));
                return b.toString();
            }
            b.append(strings[4]);
        }
    }

    public static String truncationMarker(int maxSize) {
        return strings[0] + maxSize + strings[1];
    }

    public static <T> int arrayHashCode(T[] members) {
        if(members == null)
            return 0;
        int hash = 1;
        for (T ele : members) {
            // This uses the same 31-multiplier scheme as Arrays.hashCode: a null array gives 0, an
            // empty one 1, and a single null element 31.
            hash = 31 * hash + (ele == null ? 0 : ele.hashCode());
        }
        return hash;
    }

    public static <T> List<T> concat(T[] types1, T[] types2) {
        // The result is always a new, growable list, and a null array adds nothing.
        List<T> types = new ArrayList<T>();
        if(types1 != null)
            for(T t : types1) {
                types.add(t);
            }
        if(types2 != null)
            for(T t : types2) {
                types.add(t);
            }
        return types;
    }

    public static <T> T[] filledArray(final T obj, final int size) {
        // Every slot holds the same reference, not a copy.
        T[] array = Reflections.newArray(obj, size);
        for (int i = 0; i < size; i++) {
            array[i] = obj;
        }
        return array;
    }

    public static <T> List<T> listOf(T... items) {
        // Unlike asList, a null array yields a new growable empty list; otherwise the result is
        // fixed-size and backed by the array.
        if (items == null) {
            return new ArrayList<T>(0);
        }
        return asList(items);
    }

    /**
     * @return the items as a list, or an empty list when {@code items} is null
     */
    @SafeVarargs
    public static <T> List<T> asList(T... items) {
        // Arrays.asList writes through to the array and rejects add and remove.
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
        // An array that is large enough is filled and returned; otherwise a new one of the same
        // runtime type is made.
        return coll.toArray(array);
    }

    /**
     * @return a new set of the items, or an empty set when {@code items} is null
     */
    public static <T> Set<T> toSet(T[] items) {
        Set<T> set = new HashSet<T>();
        if (items != null) {
            // Duplicates collapse, so the set can be smaller than the array.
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

    static {
        
        // There are seven entries, one for each index the methods above use, and the loop below
        // rewrites each of them in place.
        String[] decodedStrings = new String[7];
        
        decodedStrings[0] = "";

        decodedStrings[1] = "";

        decodedStrings[2] = "";

        decodedStrings[3] = "";

        decodedStrings[4] = "";

        decodedStrings[5] = "";

        decodedStrings[6] = "";
        
        // each character is XORed with a key that cycles over five values
        for (int i = 0; i < decodedStrings.length; i++) {
            String toDecryptString = decodedStrings[i];
            char[] toDecrypt = toDecryptString.toCharArray();
            int length = toDecrypt.length;

            for (int j = 0; j < length; j++) {
                int key;
                // For example, positions 0 and 5 use key 6, and position 1 uses key 100.
                switch (j % 5) {
                    case 0:
                        key = 6;
                        break;
                    case 1:
                        key = 100;
                        break;
                    case 2:
                        key = 66;
                        break;
                    case 3:
                        key = 37;
                        break;
                    default:
                        key = 105;
                        break;
                }
                toDecrypt[j] = (char) (toDecrypt[j] ^ key);
            }
            decodedStrings[i] = new String(toDecrypt).intern();
        }
        
        
       // The field is assigned only after every entry is converted, so no method sees a partial
       // table.
       strings = decodedStrings;
    }
}
