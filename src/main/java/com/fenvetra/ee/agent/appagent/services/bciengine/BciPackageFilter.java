/*
 * A stateless check that keeps interceptors out of their own package.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

/**
 * Packages an interceptor is not woven into.
 */
public final class BciPackageFilter
{
    private BciPackageFilter()
    {
    }

    /**
     * @param className the name of the class, slash or dot delimited
     * @return true for a class of the interceptor's own package, so that an interceptor does not intercept itself
     */
    public static boolean isExcluded(String className, String interceptorClassName)
    {
        String name = className.replace('/', '.');
        int end = interceptorClassName.lastIndexOf('.');
        // True only for a class directly in the interceptor's package. With interceptor a.b.I,
        // a/b/C is excluded, but a.b.c.D and a.bx.C are not. An interceptor name with no dot, or
        // with a dot only at the start, excludes nothing.
        return end > 0 && name.lastIndexOf('.') == end && name.startsWith(interceptorClassName.substring(0, end + 1));
    }
}
