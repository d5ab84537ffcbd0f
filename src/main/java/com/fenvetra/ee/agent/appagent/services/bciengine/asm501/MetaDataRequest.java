/*
 * Base of the requests, each of which names one class and builds its metadata, sharing the loader
 * the metadata is asked for. Subclasses choose the source: class bytes, a parsed node, reflection
 * or given values. The static helpers turn bytes or a node into ClassMetaData with the method list
 * filled in.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A way to make the {@link ClassMetaData} of one class for {@link ClassInfoCache}.
 */
abstract class MetaDataRequest
{
    /** the loader the metadata is asked for */
    final ClassLoader loader;

    MetaDataRequest(ClassLoader loader)
    {
        this.loader = loader;
    }

    /**
     * @return the name the metadata is cached under, slash delimited
     */
    abstract String getInternalName();

    /**
     * @return the metadata, null if the class cannot be found
     */
    abstract ClassMetaData createMetaData();

    /**
     * @return the metadata a class file gives
     */
    static ClassMetaData fromBytes(byte[] bytes, ClassLoader loader)
    {
        ClassNode node = new ClassNode();
        // Only the class header and method declarations are read, so code, debug information and
        // frames are skipped to keep parsing cheap.
        new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return fromNode(node, loader);
    }

    static ClassMetaData fromNode(ClassNode node, ClassLoader loader)
    {
        Collection<MethodInfo> methods = new ArrayList<MethodInfo>();
        for (MethodNode method : node.methods)
        {
            // Each entry keeps the method's access flags, name and descriptor as the class file
            // has them, so constructors show as <init> and static initialisers as <clinit>.
            methods.add(new MethodInfo(method.access, method.name, method.desc));
        }
        // The node's interface list is turned into the array form ClassMetaData stores.
        return new ClassMetaData(node.name, node.superName, node.interfaces.toArray(new String[0]), node.access, methods, loader);
    }
}
