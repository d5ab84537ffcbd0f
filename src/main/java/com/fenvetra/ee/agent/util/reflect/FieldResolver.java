/*
 * Walks the path one field at a time, reading each value with reflection and looking the next name
 * up on that value's runtime class. On success the last field and its holder are stored; otherwise
 * both stay null.
 */
package com.fenvetra.ee.agent.util.reflect;

import java.lang.reflect.Field;

/**
 * Follows a path of field names from an instance, the first field declared on (or above) the given class.
 * After {@link #resolve()}, {@code field} is the last field of the path and {@code target} the object holding it;
 * both stay null when a field is missing or a value on the way is null.
 */
class FieldResolver
{
    private final Object instance;
    private final Class declaringClass;
    private final String[] path;
    Field field;
    Object target;

    FieldResolver(Object instance, Class declaringClass, String[] path)
    {
        this.instance = instance;
        this.declaringClass = declaringClass;
        this.path = path;
    }

    void resolve()
    {
        Object current = instance;
        Class klass = declaringClass;
        // An empty path runs no step, leaving both results null.
        for (int i = 0; i < path.length && current != null; i++)
        {
            try
            {
                Field f = ReflectionUtility.findField(klass, path[i], true);
                // The last field is recorded with its holder, not read.
                if (i == path.length - 1)
                {
                    field = f;
                    target = current;
                    return;
                }
                current = f.get(current);
            }
            catch (NoSuchFieldException e)
            {
                return;
            }
            catch (IllegalAccessException e)
            {
                return;
            }
            if (current != null)
            {
                // From the second step on, lookup uses the runtime class of the value just read,
                // e.g. path {a, b} finds b on the class of a's value.
                klass = current.getClass();
            }
        }
    }
}
