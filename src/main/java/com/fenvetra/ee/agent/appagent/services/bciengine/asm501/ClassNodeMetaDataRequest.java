/*
 * Turns an already parsed ASM class node into metadata without reading any bytes again; the node's
 * own name is the cache name and its methods are listed from the node.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501;

import org.objectweb.asm.tree.ClassNode;

/**
 * Metadata of a class that is already read into a class node.
 */
class ClassNodeMetaDataRequest extends MetaDataRequest
{
    private final ClassNode node;

    ClassNodeMetaDataRequest(ClassNode node, ClassLoader loader)
    {
        super(loader);
        this.node = node;
    }

    String getInternalName()
    {
        return node.name;
    }

    ClassMetaData createMetaData()
    {
        return fromNode(node, loader);
    }
}
