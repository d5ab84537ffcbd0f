/*
 * Method matcher on the name alone, so every overload of a listed name matches, whatever its
 * arguments or return type.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import java.util.Set;

/**
 * matches the methods whose name is in a set
 */
public class NameSetMatcher extends Rule
{
    private final Set<String> names;

    public NameSetMatcher(Set<String> names)
    {
        // The set is stored as passed, so later changes to it change which names match and the
        // hash this matcher reports.
        this.names = names;
    }

    public boolean matches(MethodInfo info)
    {
        return names.contains(info.getName());
    }

    public boolean equals(Object obj)
    {
        return obj instanceof NameSetMatcher && ((NameSetMatcher) obj).names.equals(names);
    }

    public int hashCode()
    {
        return names.hashCode();
    }

    public String toString()
    {
        return names.toString();
    }
}
