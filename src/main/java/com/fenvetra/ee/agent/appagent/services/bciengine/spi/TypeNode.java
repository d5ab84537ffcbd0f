/*
 * Wraps a loaded Class and answers the name tests that class rules ask about its own name, its
 * interfaces, its super classes and its annotations. Names are the dotted forms that Class.getName
 * returns, for example java.util.Map$Entry for a nested class, so patterns must use dots and $.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.util.reflect.ReflectionUtility;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

/**
 * the name of a class and of the types above it, as the class rules match them
 */
public class TypeNode
{
    private final Class<?> type;

    public TypeNode(Class<?> type)
    {
        this.type = type;
    }

    /**
     * @return true if the class's own name matches
     */
    public boolean matches(StringMatch match)
    {
        return match.matchString(type.getName());
    }

    /**
     * @return true if the name of the class, of a super class or of an implemented interface matches
     */
    public boolean matchesAny(StringMatch match)
    {
        // The tests run in this order and stop at the first true, so the interface and super class
        // walks run only when the own name fails.
        return matches(match) || implementsMatching(match) || inheritsMatching(match);
    }

    public boolean matchesDeep(StringMatch match)
    {
        // matchesDeep and matchesDescendant both reduce to the own-name test, so they answer the
        // same as matches.
        return matchesDescendant(match);
    }

    /**
     * @return true if the class's own name matches
     */
    public boolean matchesDescendant(StringMatch match)
    {
        return matches(match);
    }

    /**
     * @return true if the class implements, directly or through other interfaces, an interface whose name matches
     */
    public boolean implementsMatching(StringMatch match)
    {
        return ReflectionUtility.anySuperTypeMatches(type, match);
    }

    /**
     * @return true if a super class's name matches
     */
    public boolean inheritsMatching(StringMatch match)
    {
        return ReflectionUtility.hasAncestorMatching(type, match);
    }

    /**
     * @return true if the class or a super class carries an annotation whose type name matches
     */
    public boolean annotatedMatching(StringMatch match)
    {
        return ReflectionUtility.hasAnnotationMatching(type, match);
    }

    public boolean equalsName(String name)
    {
        // Exact, case-sensitive comparison with the dotted name.
        return type.getName().equals(name);
    }

    public boolean startsWith(String prefix)
    {
        // Prefix test on the dotted name: prefix java.util. accepts java.util.HashMap but not
        // java.utilx.Foo.
        return type.getName().startsWith(prefix);
    }

    public String toString()
    {
        return type.getName();
    }
}
