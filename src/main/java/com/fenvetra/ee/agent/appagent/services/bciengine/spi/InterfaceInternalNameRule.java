package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.util.reflect.ReflectionUtility;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;

/**
 * matches a class whose interfaces, in their internal form with slashes, include one the pattern matches;
 * it needs the loaded class of the context and does not match without it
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
        if (classContext.getType() == null)
        {
            return false;
        }
        for (String name : ReflectionUtility.getAllSuperTypeNames(classContext.getType()))
        {
            if (match.matchString(name.replace('.', '/')))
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
