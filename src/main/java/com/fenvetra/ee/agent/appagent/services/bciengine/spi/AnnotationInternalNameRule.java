/*
 * Scans the annotation type names that the ClassContext took from a class file, normalizes each
 * with NameConverter before testing the pattern, and answers true at the first hit. A context
 * without a class file has an empty annotation array, so it never matches. The String constructor
 * builds an EQUALS pattern, and equality and hash rest on the pattern alone.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;

/**
 * matches a class carrying an annotation whose type, in the form {@link NameConverter#normalizeName(String)}
 * gives, the pattern matches: an annotation of the class file of a class not loaded yet
 */
public class AnnotationInternalNameRule extends ReportingMatcher
{
    private final StringMatch match;

    public AnnotationInternalNameRule(String descriptor)
    {
        // An exact match: the descriptor must equal the normalized annotation name character for
        // character.
        this(new StringMatch(StringMatchType.EQUALS, descriptor));
    }

    public AnnotationInternalNameRule(StringMatch match)
    {
        this.match = match;
    }

    public boolean matches(ClassContext classContext)
    {
        for (String name : classContext.getAnnotationTypes())
        {
            if (match.matchString(NameConverter.normalizeName(name)))
            {
                return true;
            }
        }
        return false;
    }

    public boolean equals(Object obj)
    {
        return obj instanceof AnnotationInternalNameRule && ((AnnotationInternalNameRule) obj).match.equals(match);
    }

    public int hashCode()
    {
        return match.hashCode();
    }

    public String toString()
    {
        return match.toString();
    }
}
