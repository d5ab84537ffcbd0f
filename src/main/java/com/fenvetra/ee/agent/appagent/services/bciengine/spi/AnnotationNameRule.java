/*
 * Matches a method when any of its annotations has exactly the normalized pattern as its name, and
 * offers static helpers for testing for and removing a prefix on pattern strings.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

public class AnnotationNameRule extends Rule
{
    public static final String PREFIX = "";
	private static final String nullArgMessage = "".intern();
    private String pattern;

    public AnnotationNameRule(String pattern)
    {
        if (pattern == null)
        {
            throw new IllegalArgumentException(nullArgMessage);
        }
        // Equality and hashing use this normalized form, so patterns that normalize alike count as
        // one rule.
        this.pattern = NameConverter.normalizeName(pattern);
    }

    public boolean matches(MethodInfo info)
    {
        // A null annotation array, like an empty one, yields no match.
        if (info.getAnnotations() != null)
        {
            for (int i = 0; i < info.getAnnotations().length; i++)
            {
				AnnotationInfo aInfo = info.getAnnotations()[i];
                if (pattern.equals(aInfo.getName()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean equals(Object obj)
    {
        if (obj != null && obj instanceof AnnotationNameRule)
        {
            return ((AnnotationNameRule)obj).pattern.equals(pattern);
        }
        return false;
    }

    public int hashCode()
    {
        return pattern.hashCode();
    }

    public static boolean hasPrefix(String pattern)
    {
        return pattern.startsWith(PREFIX);
    }

    public static String stripPrefix(String pattern)
    {
        // If PREFIX is absent indexOf gives -1, so the whole pattern comes back; call hasPrefix
        // first.
        int prefixIdx = pattern.indexOf(PREFIX);
        return pattern.substring(prefixIdx + 1, pattern.length());
    }
}
