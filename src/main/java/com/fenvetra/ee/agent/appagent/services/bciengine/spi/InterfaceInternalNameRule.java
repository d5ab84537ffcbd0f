package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.util.reflect.ReflectionUtility;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;

/**
 * matches a class whose interfaces, in their internal form with slashes, include one the pattern matches:
 * those of the loaded class of the context, else those its class file and the types above it give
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
            for (String name : classContext.getInterfaceNames())
            {
                if (match.matchString(name))
                {
                    return true;
                }
            }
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
