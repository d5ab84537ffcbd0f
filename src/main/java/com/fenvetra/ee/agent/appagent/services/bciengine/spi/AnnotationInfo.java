/*
 * Wraps one annotation name, unchanged; getName and toString both return it, so it prints as the
 * bare name.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/**
 * an annotation of a method, named in the form {@link NameConverter#normalizeName(String)} gives
 */
public class AnnotationInfo
{
    private final String name;

    public AnnotationInfo(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public String toString()
    {
        return name;
    }
}
