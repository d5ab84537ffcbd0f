/*
 * Identifies a method by its class and method name, with equality and hash based on those two
 * names alone. It also carries per-method data: the owning InstrumentationInfo, a list of index
 * ranges and a set of aspect names.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.util.AgentFlags;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class MethodKey
{
    final InstrumentationInfo owner;
    private final String className;
    private final String methodName;
    private final int hash;

    private final List<int[]> ranges;
    private final Set<String> names;

    MethodKey(InstrumentationInfo methodInfo, String className, String methodName)
    {
        this.owner = methodInfo;
        this.className = className;
        this.methodName = methodName;
        // Computed once because both names are final; the constructor throws NullPointerException
        // if either name is null.
        this.hash = className.hashCode() ^ methodName.hashCode();
        this.ranges = new ArrayList<int[]>();
        this.names = new HashSet<String>();
    }

    @Override
    public int hashCode()
    {
        return hash;
    }

    @Override
    public boolean equals(Object object)
    {
        // The hash comparison is a cheap reject before the string comparisons. Owner, ranges and
        // names are ignored, so keys with different ranges still compare equal.
        boolean result = this == object;
        if (!result && object instanceof MethodKey)
        {
            MethodKey other = (MethodKey) object;
            result = this.hash == other.hash &&
                    className.equals(other.className) &&
                    methodName.equals(other.methodName);
        }
        return result;
    }

    void addRange(int start, int end)
    {
        // Ranges are inclusive at both ends and may overlap or repeat; none are merged.
        ranges.add(new int[]{start, end});
    }

    boolean containsIndex(int index)
    {
    	boolean	branchFlagEnabled = AgentFlags.branchMode != 0;
        boolean result = false;
        for (int[] range : ranges)
        {
            // Example: with range {3, 7}, indexes 3 and 7 match and 8 does not.
            if (index >= range[0] && index <= range[1])
            {
                result = true;
                if (!branchFlagEnabled){
                    break;
                }
            }
            if(branchFlagEnabled) break;
        }
        return result;
    }

    void addName(String aspectName)
    {
        names.add(aspectName);
    }

    String[] getNames()
    {
        // Returns a new array of distinct names in HashSet order, which is unspecified.
        return names.toArray(new String[names.size()]);
    }

  
    static String getClassName(MethodKey methodKey)
    {
        return methodKey.className;
    }

    static String getMethodName(MethodKey methodKey)
    {
        return methodKey.methodName;
    }

}
