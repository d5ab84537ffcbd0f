/*
 * A singleton wrapper over ASM's Type.getInternalName that turns a class into its class-file name,
 * for example java.lang.String into java/lang/String.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import org.objectweb.asm.Type;

/**
 * Names of classes in the form of the class files.
 */
public final class AsmTypeFactory
{
    private static final AsmTypeFactory instance = new AsmTypeFactory();

    private AsmTypeFactory()
    {
    }

    public static AsmTypeFactory getInstance()
    {
        return instance;
    }

    /**
     * @return the internal (slash delimited) name of the class
     */
    public String getTypeDescriptor(Class<?> c)
    {
        return Type.getInternalName(c);
    }
}
