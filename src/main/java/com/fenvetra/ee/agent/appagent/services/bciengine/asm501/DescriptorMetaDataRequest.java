/*
 * Builds metadata directly from values the caller supplies, with no class file or loaded class
 * involved. Only the name is normalised, dots to slashes. A null interface array becomes empty
 * only inside ClassMetaData, and a null method collection stays null.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501;

import java.util.Collection;

/**
 * Metadata of a class whose name, super class, interfaces, access and methods are given.
 */
class DescriptorMetaDataRequest extends MetaDataRequest
{
    private final String internalName;
    private final String superName;
    private final String[] interfaces;
    private final int access;
    private final Collection<MethodInfo> methods;

    DescriptorMetaDataRequest(String fullyQualifiedName, String superName, String[] interfaces, int access,
        Collection<MethodInfo> methods, ClassLoader loader)
    {
        super(loader);
        this.internalName = fullyQualifiedName.replace('.', '/');
        this.superName = superName;
        this.interfaces = interfaces;
        this.access = access;
        this.methods = methods;
    }

    String getInternalName()
    {
        return internalName;
    }

    ClassMetaData createMetaData()
    {
        return new ClassMetaData(internalName, superName, interfaces, access, methods, loader);
    }
}
