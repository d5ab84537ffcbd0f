/*
 * Delegates to the annotation check on the method context's name object and ignores the class
 * context; matchesAny answers exactly as matches. Equality and hash come from the pattern only,
 * the hash being 629 plus the pattern's hash.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

/**
 * matches the contexts whose class or a super class carries an annotation of a type the pattern matches
 */
public class ClassAnnotationRule extends MethodMatchRule
{
    private final StringMatch match;

    public ClassAnnotationRule(StringMatch match)
    {
        this.match = match;
    }

    public boolean matches(ClassContext classContext, MethodContext methodContext)
    {
        return methodContext.getName().annotatedMatching(match);
    }

    public boolean matchesAny(ClassContext classContext, MethodContext methodContext)
    {
        return matches(classContext, methodContext);
    }

    public boolean equals(Object obj)
    {
        // Uses instanceof, so from this side an instance of a subclass with an equal pattern also
        // compares equal.
        return obj instanceof ClassAnnotationRule && (((ClassAnnotationRule) obj).match.equals(match));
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
