package com.fenvetra.ee.agent.appagent.services.bciengine;

/**
 * Looks up {@link ClassInfo} by name and loader.
 */
public interface ClassInfoProvider
{
    /**
     * @param internalName the class name, slash delimited
     */
    ClassInfo getClassInfo(String internalName, ClassLoader loader);

    /**
     * @param node an ASM {@code ClassNode} of the class
     */
    ClassInfo fromClassNode(Object node, ClassLoader loader);
}
