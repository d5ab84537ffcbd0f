/*
 * Delegates to the implements check on the method context's name object and ignores the class
 * context; matchesAny answers exactly as matches. Equality uses instanceof and the pattern. The
 * hash is 629 plus the pattern's hash, the same formula ClassAnnotationRule uses.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

/**
 * matches the contexts whose class implements, directly or through other interfaces, an interface the pattern matches
 */
public class InterfaceNameRule extends MethodMatchRule
{
    private final StringMatch match;

    public InterfaceNameRule(StringMatch match)
    {
        this.match = match;
    }

    public boolean matches(ClassContext classContext, MethodContext methodContext)
    {
        return methodContext.getName().implementsMatching(match);
    }

    public boolean matchesAny(ClassContext classContext, MethodContext methodContext)
    {
        return matches(classContext, methodContext);
    }

    public boolean equals(Object obj)
    {
        return obj instanceof InterfaceNameRule && (((InterfaceNameRule) obj).match.equals(match));
    }

    public int hashCode()
    {
        return 37 * 17 + match.hashCode();
    }

    public String toString()
    {
        return match.toString();
    }
}
