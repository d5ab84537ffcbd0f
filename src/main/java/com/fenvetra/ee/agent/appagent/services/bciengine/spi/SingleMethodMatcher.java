/*
 * Method matcher wrapping one MethodSignature; its equality, hash and text all come from that
 * signature.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/**
 * matches the methods of one signature
 */
public class SingleMethodMatcher extends InstrumentationCallback
{
    private final MethodSignature signature;

    public SingleMethodMatcher(MethodSignature signature)
    {
        this.signature = signature;
    }

    public boolean matches(MethodInfo info)
    {
        // Delegates entirely, so a NameConverter.defaultValue return type in the signature accepts
        // any return type.
        return signature.matches(info);
    }

    public boolean equals(Object obj)
    {
        return obj instanceof SingleMethodMatcher && ((SingleMethodMatcher) obj).signature.equals(signature);
    }

    public int hashCode()
    {
        return signature.hashCode();
    }

    public String toString()
    {
        return signature.toString();
    }
}
