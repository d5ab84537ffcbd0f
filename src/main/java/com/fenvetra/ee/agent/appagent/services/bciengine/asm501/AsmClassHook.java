/*
 * Pairs a class name with the abstract class it is hooked onto; it keeps both values, fixed at
 * construction, and declares no methods of its own.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassHook;

/**
 * The ASM engine's hook of a class onto an abstract class.
 */
public class AsmClassHook implements ClassHook
{
    private final String className;
    private final Class<?> abstractClass;

    public AsmClassHook(String className, Class<?> abstractClass)
    {
        this.className = className;
        this.abstractClass = abstractClass;
    }
}
