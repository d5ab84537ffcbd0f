/*
 * Matches a method by name through a StringMatch and, when requireType is set, also demands that
 * the method's type equal restrictedType.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

public class StringMatchRule extends Rule
{
    private StringMatch matcher;
    private boolean requireType;
    private static final String restrictedType = "".intern();
    private static final String toStringPrefix = "".intern();

    /**
     * Leaves requireType false, so only the name is checked.
     */
    public StringMatchRule(StringMatch matcher)
    {
        this.matcher = matcher;
    }

    public StringMatchRule(StringMatch matcher, boolean requireType)
    {
        this.matcher = matcher;
        this.requireType = requireType;
    }

    public boolean matches(MethodInfo info)
    {
        // A name mismatch falls to the else branch, which evaluates the name again and so returns
        // false as well.
        if (requireType && matcher.matchString(info.getName()))
        {
            if (info.getType().equals(restrictedType))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return matcher.matchString(info.getName());
        }
    }

    public boolean equals(Object obj)
    {
        if (obj != null && obj instanceof StringMatchRule)
        {
            return ((StringMatchRule)obj).matcher.equals(matcher) && ((StringMatchRule)obj).requireType == requireType;
        }
        return false;
    }

    /**
     * Uses only the matcher, so rules that differ just in requireType share a hash, which stays
     * consistent with equals.
     */
    public int hashCode()
    {
        return matcher.hashCode();
    }

    public String toString()
    {
        return toStringPrefix + matcher;
    }

}
