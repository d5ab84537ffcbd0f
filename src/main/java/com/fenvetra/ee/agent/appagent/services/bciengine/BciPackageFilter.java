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
     * @return true for the interceptor's own package, so that an interceptor does not intercept itself
     */
    public static boolean isExcluded(String packageName, String interceptorClassName)
    {
        int end = interceptorClassName.lastIndexOf('.');
        return end > 0 && packageName.equals(interceptorClassName.substring(0, end));
    }
}
