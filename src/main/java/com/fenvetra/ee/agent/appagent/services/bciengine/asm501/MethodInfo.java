/*
 * Immutable record of one method's access flags, name and descriptor, built from class files or
 * reflection. toString joins name and descriptor, as in "main([Ljava/lang/String;)V", the same
 * form the interceptor map uses as keys.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501;

/**
 * A method of a class as its class file declares it.
 */
public class MethodInfo
{
    private final int access;
    private final String name;
    private final String descriptor;

    public MethodInfo(int access, String name, String descriptor)
    {
        this.access = access;
        this.name = name;
        this.descriptor = descriptor;
    }

    public int getAccess()
    {
        return access;
    }

    public String getName()
    {
        return name;
    }

    public String getDescriptor()
    {
        return descriptor;
    }

    @Override
    public String toString()
    {
        return name + descriptor;
    }
}
