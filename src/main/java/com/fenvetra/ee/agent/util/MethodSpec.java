/*
 * Immutable key pairing a class name with a field name; equal specs hash alike, so they can index
 * maps and sets.
 */
package com.fenvetra.ee.agent.util;

/**
 * A {@code Class#field} spec of a {@link ReflectiveInstanceLoader}.
 */
class MethodSpec
{
    final String className;
    final String fieldName;

    MethodSpec(String className, String fieldName)
    {
        this.className = className;
        this.fieldName = fieldName;
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof MethodSpec))
        {
            return false;
        }
        MethodSpec other = (MethodSpec) obj;
        // Both names must be non-null, here and in hashCode.
        return className.equals(other.className) && fieldName.equals(other.fieldName);
    }

    public int hashCode()
    {
        return className.hashCode() * 31 + fieldName.hashCode();
    }

    public String toString()
    {
        // Prints the pair back in spec form: class name, the loader's SEPARATOR, field name.
        return className + ReflectiveInstanceLoader.SEPARATOR + fieldName;
    }
}
