/*
 * Method matcher for a fixed group of signatures: a method matches when any one of them matches
 * it.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * matches the methods of any of several signatures
 */
public class MethodSetMatcher extends InstrumentationCallback
{
    private final Set<MethodSignature> signatures;

    public MethodSetMatcher(MethodSignature[] signatures)
    {
        // The HashSet drops duplicate signatures and ignores array order, so matchers built from
        // the same signatures in different orders are equal and hash alike.
        this.signatures = new HashSet<MethodSignature>(Arrays.asList(signatures));
    }

    public boolean matches(MethodInfo info)
    {
        for (MethodSignature signature : signatures)
        {
            // A null entry in the array is kept by the HashSet but skipped here.
            if (signature != null && signature.matches(info))
            {
                return true;
            }
        }
        return false;
    }

    public boolean equals(Object obj)
    {
        return obj instanceof MethodSetMatcher && ((MethodSetMatcher) obj).signatures.equals(signatures);
    }

    public int hashCode()
    {
        return signatures.hashCode();
    }

    public String toString()
    {
        return signatures.toString();
    }
}
