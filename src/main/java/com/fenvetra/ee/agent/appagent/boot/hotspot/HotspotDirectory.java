/*
 * Gives each class-and-method pair a dense index, in order of first request, and keeps isExitArray
 * at one slot per index.
 */
package com.fenvetra.ee.agent.appagent.boot.hotspot;

import java.util.HashMap;
import java.util.Map;

/**
 * The methods that hotspot timing records, each under its index, and whether each is an exit point.
 */
public final class HotspotDirectory
{
    /** by method index: true when the method is an exit point */
    public static volatile boolean[] isExitArray = new boolean[0];

    private static final Map<String, Integer> indexes = new HashMap<String, Integer>();

    private HotspotDirectory()
    {
    }

    /**
     * @param className the dotted class name
     * @return the index of the method, given to it the first time it is asked for
     */
    public static synchronized int getHotspotMethodIndex(String className, String methodName)
    {
        String key = className + '.' + methodName;
        Integer index = indexes.get(key);
        if (index == null)
        {
            // The next index is the map size, so indexes run 0, 1, 2 without gaps. The first pair
            // gets 0 and an array of length 1, and the second gets 1 and length 2. Asking for the
            // first pair again returns 0 without growing the array.
            index = Integer.valueOf(indexes.size());
            indexes.put(key, index);
            // The array is replaced, not grown in place, so readers of the volatile field always
            // see a whole array; the new slot starts false.
            boolean[] grown = new boolean[index.intValue() + 1];
            System.arraycopy(isExitArray, 0, grown, 0, isExitArray.length);
            isExitArray = grown;
        }
        return index.intValue();
    }
}
