/*
 * Holds the name, super class, interfaces, access flags, methods and defining loader of one class,
 * all fixed at construction, plus a mutable empty flag. The request types build it from a class
 * file, a class node, a loaded class or given values. isInterface tests a bit of the access flags.
 * isInstrumentable is simply the negation of the empty flag, which setEmpty may change from any
 * thread.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501;

import com.fenvetra.ee.agent.appagent.services.bciengine.ClassInfo;
import org.objectweb.asm.Opcodes;

import java.util.Collection;

/**
 * Metadata of one class as read from its class file or from the loaded class.
 */
public class ClassMetaData implements ClassInfo
{
    private final String internalName;
    private final String superName;
    private final String[] interfaces;
    private final int access;
    private final Collection<MethodInfo> methods;
    private final ClassLoader loader;
    /**
     * Volatile so a setEmpty on one thread is seen by isInstrumentable and toString on others; it
     * starts false, so new metadata counts as instrumentable.
     */
    private volatile boolean empty;

    public ClassMetaData(String internalName, String superName, String[] interfaces, int access, Collection<MethodInfo> methods,
        ClassLoader loader)
    {
        this.internalName = internalName;
        this.superName = superName;
        // A null interface list becomes an empty array, so getInterfaces never returns null.
        this.interfaces = interfaces != null ? interfaces : new String[0];
        this.access = access;
        this.methods = methods;
        this.loader = loader;
    }

    public String getInternalName()
    {
        return internalName;
    }

    public String getSuperName()
    {
        return superName;
    }

    public String[] getInterfaces()
    {
        // The stored array itself is returned, not a copy, so callers must not change its
        // elements.
        return interfaces;
    }

    public int getAccess()
    {
        return access;
    }

    public boolean isInterface()
    {
        // Example: access 0x0601 (public, interface, abstract) has the ACC_INTERFACE bit 0x0200
        // set, so this returns true.
        return (access & Opcodes.ACC_INTERFACE) != 0;
    }

    /**
     * @return the methods, null when they were not read
     */
    public Collection<MethodInfo> getMethods()
    {
        return methods;
    }

    public ClassLoader getClassLoader()
    {
        return loader;
    }

    public boolean isInstrumentable()
    {
        return !empty;
    }

    public void setEmpty(boolean empty)
    {
        this.empty = empty;
    }

    @Override
    public String toString()
    {
        return internalName + (empty ? " (empty)" : "");
    }
}
