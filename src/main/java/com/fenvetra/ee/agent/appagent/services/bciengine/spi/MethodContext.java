/*
 * Holds only the class, wrapped in a TypeNode, which getName hands to method rules that test its
 * name and hierarchy.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.appagent.services.bciengine.ClassInfo;

/**
 * the class whose methods the class rules of a config are asked about,
 * with its place in the type hierarchy
 */
public class MethodContext
{
    private final TypeNode name;

    public MethodContext(Class<?> clazz, ClassInfo classInfo, BciConfig config)
    {
        this.name = new TypeNode(clazz);
    }

    public MethodContext(Class<?> clazz, boolean instrumentable, BciConfig config)
    {
        // Delegates with a null ClassInfo, so the boolean flag has no effect on the stored
        // TypeNode.
        this(clazz, (ClassInfo) null, config);
    }

    public TypeNode getName()
    {
        return name;
    }
}
