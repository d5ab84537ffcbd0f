/*
 * Class rule over the super class names a ClassContext reports, written in internal form with
 * slashes.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

/**
 * matches a class one of whose super classes, in its internal form with slashes, the pattern matches,
 * as the class file of a class not loaded yet and the types above it give them
 */
public class SuperclassInternalNameRule extends ReportingMatcher
{
    private final StringMatch match;

    public SuperclassInternalNameRule(StringMatch match)
    {
        this.match = match;
    }

    public boolean matches(ClassContext classContext)
    {
        // Returns true at the first super class name the pattern accepts, and false for an empty
        // list. The names use slashes, so a pattern written as a.b.Base would not match a/b/Base.
        for (String name : classContext.getSuperClassNames())
        {
            if (match.matchString(name))
            {
                return true;
            }
        }
        return false;
    }

    public boolean equals(Object obj)
    {
        return obj instanceof SuperclassInternalNameRule && ((SuperclassInternalNameRule) obj).match.equals(match);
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
