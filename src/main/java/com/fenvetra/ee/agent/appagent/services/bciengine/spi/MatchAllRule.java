/*
 * Class matcher that accepts every class; all instances are equal and share one hash built from
 * the class name, so any two are interchangeable.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

public class MatchAllRule extends ReportingMatcher
{
    private static final String description = "".intern();

    public boolean matches(ClassContext classContext)
    {
        return true;
    }

    public boolean equals(Object obj)
    {
        return obj != null && obj instanceof MatchAllRule;
    }

    public int hashCode()
    {
        return MatchAllRule.class.getName().hashCode();
    }

    public String toString()
    {
        return description;
    }
}
