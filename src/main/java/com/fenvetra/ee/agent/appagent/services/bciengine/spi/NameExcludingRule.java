/*
 * Method rule that accepts any method whose name differs from the fixed excludedName; it has no
 * state, so all instances are equal and hash alike.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/**
 * a rule that matches everything except one specific name
 */
public class NameExcludingRule extends Rule
{
    private static final String excludedName = "".intern();

    public boolean matches(MethodInfo info)
    {
        return !info.getName().equals(excludedName);
    }

    public boolean equals(Object obj)
    {
        return obj != null && obj instanceof NameExcludingRule;
    }

    public int hashCode()
    {
        return NameExcludingRule.class.getName().hashCode();
    }
}
