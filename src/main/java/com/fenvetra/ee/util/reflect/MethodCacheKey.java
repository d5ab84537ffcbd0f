/*
 * Compares keys by value: two keys are equal when both the name and the list of parameter type
 * names are equal, and hashCode combines the same two hashes, so equal keys always hash alike.
 */
package com.fenvetra.ee.util.reflect;

import java.util.List;

/**
 * Key of a cached method: its name and the names of its parameter types.
 */
public final class MethodCacheKey
{
    private final String name;
    private final List<String> parameterTypeNames;

    public MethodCacheKey(String name, List<String> parameterTypeNames)
    {
        this.name = name;
        this.parameterTypeNames = parameterTypeNames;
    }

    @Override
    public boolean equals(Object other)
    {
        if (!(other instanceof MethodCacheKey))
        {
            return false;
        }
        MethodCacheKey key = (MethodCacheKey) other;
        return name.equals(key.name) && parameterTypeNames.equals(key.parameterTypeNames);
    }

    @Override
    public int hashCode()
    {
        // List equality depends on order, so (int, long) and (long, int) differ. The list is kept
        // as given, so changing it later changes the hash, and a null name or list throws
        // NullPointerException.
        return 31 * name.hashCode() + parameterTypeNames.hashCode();
    }
}
