/*
 * Stateless, so every instance equals every other, and the hash is taken from the class name to
 * keep hashCode consistent with that equals.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/**
 * the method rule of a binding that names no methods: it matches every method
 */
public class DefaultInstrumentationCallback extends InstrumentationCallback
{
    public boolean matches(MethodInfo info)
    {
        return true;
    }

    public boolean equals(Object obj)
    {
        return obj instanceof DefaultInstrumentationCallback;
    }

    public int hashCode()
    {
        return DefaultInstrumentationCallback.class.getName().hashCode();
    }
}
