/*
 * Carries the loader and the access flags of the class being woven, both fixed at construction,
 * for the inline templates to read.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

/**
 * The class being woven, as the inline templates see it.
 */
public class InstrumentedClassInfo
{
    private final ClassLoader loaderInfo;
    private final int classAttributes;

    /**
     * @param classAttributes the access flags of the class
     */
    public InstrumentedClassInfo(ClassLoader loaderInfo, int classAttributes)
    {
        this.loaderInfo = loaderInfo;
        this.classAttributes = classAttributes;
    }

    public ClassLoader getLoaderInfo()
    {
        return loaderInfo;
    }

    public int getClassAttributes()
    {
        return classAttributes;
    }
}
