/*
 * Builds metadata for an array class from its component name alone, without reading any class
 * file: the name gets a "[]" suffix, the super class is Object and the interfaces are Cloneable
 * and Serializable.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501;

import org.objectweb.asm.Opcodes;

/**
 * Metadata of an array class, known by the name of its component type.
 */
class ArrayMetaDataRequest extends MetaDataRequest
{
    private static final String[] ARRAY_INTERFACES = { "java/lang/Cloneable", "java/io/Serializable" };

    private final String componentName;

    ArrayMetaDataRequest(String componentName, ClassLoader loader)
    {
        this(componentName, loader, true);
    }

    ArrayMetaDataRequest(String componentName, ClassLoader loader, boolean cached)
    {
        super(loader);
        this.componentName = componentName;
    }

    String getInternalName()
    {
        return componentName + "[]";
    }

    ClassMetaData createMetaData()
    {
        // The shared interface array is cloned so no holder of the metadata can alter it for later
        // requests; no methods are recorded, so getMethods gives null.
        return new ClassMetaData(getInternalName(), "java/lang/Object", ARRAY_INTERFACES.clone(),
            Opcodes.ACC_PUBLIC | Opcodes.ACC_FINAL | Opcodes.ACC_ABSTRACT, null, loader);
    }
}
