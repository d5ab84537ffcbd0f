/*
 * Holds two lists filled by protected add overloads picked by the argument's static type. matches
 * and matchesAny require every entry of the rules list to agree, checked in insertion order and
 * stopping at the first refusal; an empty list matches everything. The name rules are never
 * consulted by these checks, only by equals, hashCode and toString. Equality needs the exact same
 * runtime class and both lists equal in order.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import java.util.ArrayList;
import java.util.List;

/**
 * a class rule made of parts: the hierarchy rules, which must all match, and the
 * rules on the class's name as the class file gives it
 */
public abstract class CompositeRule extends MethodMatchRule
{
    private final List<MethodMatchRule> rules = new ArrayList<MethodMatchRule>();
    private final List<ReportingMatcher> nameRules = new ArrayList<ReportingMatcher>();

    protected void add(MethodMatchRule rule)
    {
        rules.add(rule);
    }

    protected void add(ReportingMatcher rule)
    {
        nameRules.add(rule);
    }

    public boolean matches(ClassContext classContext, MethodContext methodContext)
    {
        for (MethodMatchRule rule : rules)
        {
            if (!rule.matches(classContext, methodContext))
            {
                return false;
            }
        }
        return true;
    }

    public boolean matchesAny(ClassContext classContext, MethodContext methodContext)
    {
        for (MethodMatchRule rule : rules)
        {
            if (!rule.matchesAny(classContext, methodContext))
            {
                return false;
            }
        }
        return true;
    }

    public boolean equals(Object obj)
    {
        if (obj == null || obj.getClass() != getClass())
        {
            return false;
        }
        CompositeRule other = (CompositeRule) obj;
        return rules.equals(other.rules) && nameRules.equals(other.nameRules);
    }

    public int hashCode()
    {
        // List hashes depend on order, which keeps the hash consistent with the order-sensitive
        // equals.
        return 37 * rules.hashCode() + nameRules.hashCode();
    }

    public String toString()
    {
        return rules + " " + nameRules;
    }
}
