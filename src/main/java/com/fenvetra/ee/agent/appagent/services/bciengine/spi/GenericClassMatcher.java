/*
 * Both matches and matchesAny ignore their arguments and answer true. Every instance equals every
 * other, with a fixed hash taken from the class name, so configs built with separate instances
 * still compare equal.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/**
 * a class rule that matches every class; the scans of loaded classes skip configs that have it
 */
public class GenericClassMatcher extends MethodMatchRule
{
    public boolean matches(ClassContext classContext, MethodContext methodContext)
    {
        return true;
    }

    public boolean matchesAny(ClassContext classContext, MethodContext methodContext)
    {
        return true;
    }

    public boolean equals(Object obj)
    {
        return obj instanceof GenericClassMatcher;
    }

    public int hashCode()
    {
        return GenericClassMatcher.class.getName().hashCode();
    }
}
