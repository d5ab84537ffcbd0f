/*
 * Asks the ClassContext for the full interface set of the class file and its super classes, and
 * returns true at the first name the pattern matches. The String constructor builds an EQUALS test
 * on the slash form. Each call walks the hierarchy again, and a context without a class file
 * yields no names and therefore no match.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;

/**
 * matches a class whose interfaces, in their internal form with slashes, include one the pattern matches,
 * as the class file of a class not loaded yet and the types above it give them
 */
public class InterfaceInternalNameRule extends ReportingMatcher
{
    private final StringMatch match;

    public InterfaceInternalNameRule(String internalName)
    {
        this(new StringMatch(StringMatchType.EQUALS, internalName));
    }

    public InterfaceInternalNameRule(StringMatch match)
    {
        this.match = match;
    }

    public boolean matches(ClassContext classContext)
    {
        for (String name : classContext.getInterfaceNames())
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
        return obj instanceof InterfaceInternalNameRule && ((InterfaceInternalNameRule) obj).match.equals(match);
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
