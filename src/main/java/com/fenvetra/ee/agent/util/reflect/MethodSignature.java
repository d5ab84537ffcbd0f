/*
 * Value wrapper that lets parameter type lists be compared and hashed; two signatures are equal
 * only with the same types in the same order.
 */
package com.fenvetra.ee.agent.util.reflect;

import java.util.Arrays;

/**
 * Parameter types of a candidate method, compared by value.
 */
class MethodSignature
{
    public final Class[] parameterTypes;

    MethodSignature(Class[] parameterTypes)
    {
        this.parameterTypes = ReflectionUtility.copyClassArray(parameterTypes);
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof MethodSignature && Arrays.equals(parameterTypes, ((MethodSignature) other).parameterTypes);
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(parameterTypes);
    }
}
