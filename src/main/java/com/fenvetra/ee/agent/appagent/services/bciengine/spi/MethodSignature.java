/*
 * Method shape that a MethodInfo is tested against; its equals and hashCode also let it serve as a
 * set or map key.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import java.util.Arrays;

/**
 * a method's name, return type and argument types, each type in the form
 * {@link NameConverter#normalizeName(String)} gives; a return type of
 * {@link NameConverter#defaultValue} stands for any return type
 */
public class MethodSignature
{
    private final String name;
    private final String returnType;
    private final String[] arguments;

    public MethodSignature(String name, String returnType, String[] arguments)
    {
        this.name = name;
        this.returnType = returnType;
        this.arguments = arguments;
    }

    public boolean matches(MethodInfo info)
    {
        // All three parts must agree: the exact name, the same argument types in the same order,
        // and the return type, unless this one is NameConverter.defaultValue. For example, name
        // run with no arguments and the default return type matches both run()V and run()I.
        return name.equals(info.getName())
                && Arrays.equals(arguments, info.getArgumentTypes())
                && (NameConverter.defaultValue.equals(returnType) || returnType.equals(info.getReturnType()));
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof MethodSignature))
        {
            return false;
        }
        MethodSignature other = (MethodSignature) obj;
        return name.equals(other.name) && returnType.equals(other.returnType)
                && Arrays.equals(arguments, other.arguments);
    }

    public int hashCode()
    {
        // Combines the fields that equals compares as 37 * (37 * name + return) + arguments, so
        // equal signatures share a hash.
        return 37 * (37 * name.hashCode() + returnType.hashCode()) + Arrays.hashCode(arguments);
    }

    public String toString()
    {
        return returnType + " " + name + Arrays.toString(arguments);
    }
}
