/*
 * Describes a class the JVM has already loaded. When its class file bytes are supplied they are
 * parsed. Otherwise reflection supplies the name, super class, interfaces, modifiers, declared
 * methods and constructors. NamedClassMetaDataRequest also calls fromClass directly as its
 * fallback.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501;

import org.objectweb.asm.Type;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Metadata of a loaded class: from its class file bytes when given, else by reflection.
 */
class LoadedClassMetaDataRequest extends MetaDataRequest
{
    private final Class<?> loaded;
    private final byte[] bytes;

    LoadedClassMetaDataRequest(Class<?> loaded)
    {
        this(loaded, null);
    }

    LoadedClassMetaDataRequest(Class<?> loaded, byte[] bytes)
    {
        // The loader is taken from the class itself, which is null for classes of the bootstrap
        // loader.
        super(loaded.getClassLoader());
        this.loaded = loaded;
        this.bytes = bytes;
    }

    String getInternalName()
    {
        return Type.getInternalName(loaded);
    }

    ClassMetaData createMetaData()
    {
        return bytes != null ? fromBytes(bytes, loader) : fromClass(loaded);
    }

    static ClassMetaData fromClass(Class<?> c)
    {
        Class<?>[] interfaces = c.getInterfaces();
        String[] interfaceNames = new String[interfaces.length];
        for (int i = 0; i < interfaces.length; i++)
        {
            interfaceNames[i] = Type.getInternalName(interfaces[i]);
        }
        Collection<MethodInfo> methods = new ArrayList<MethodInfo>();
        for (Method m : c.getDeclaredMethods())
        {
            // Type builds the JVM descriptor, e.g. int length(String) becomes
            // (Ljava/lang/String;)I.
            methods.add(new MethodInfo(m.getModifiers(), m.getName(), Type.getMethodDescriptor(m)));
        }
        for (Constructor<?> k : c.getDeclaredConstructors())
        {
            // Constructors are recorded under the JVM name <init>, as class files list them;
            // reflection does not report static initialisers, so they never appear here.
            methods.add(new MethodInfo(k.getModifiers(), "<init>", Type.getConstructorDescriptor(k)));
        }
        // Object, interfaces and primitive types have no reflective super class, so superName
        // stays null for them.
        String superName = c.getSuperclass() == null ? null : Type.getInternalName(c.getSuperclass());
        return new ClassMetaData(Type.getInternalName(c), superName, interfaceNames, c.getModifiers(), methods,
            c.getClassLoader());
    }
}
