/*
 * Immutable pair of a field and the object holding it.
 */
package com.fenvetra.ee.agent.util.reflect;

import java.lang.reflect.Field;

/**
 * A field found at the end of a field path, with the object that holds it.
 */
public class ReflectedField
{
    public final Field field;
    public final Object target;

    public ReflectedField(Field field, Object target, ReflectedField parent)
    {
        // The parent argument is accepted but not stored.
        this.field = field;
        this.target = target;
    }
}
