/*
 * Maps rule names to interceptor classes in a concurrent map; a later bindClass under the same
 * name replaces the earlier class.
 */
package com.fenvetra.ee.agent.appagent.entrypoint.bciengine;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Interceptor classes bound under the names that rules use.
 */
public final class InterceptorClassRegistryBoot
{
    private static final ConcurrentHashMap<String, Class<?>> classes = new ConcurrentHashMap<String, Class<?>>();

    private InterceptorClassRegistryBoot()
    {
    }

    public static void bindClass(String interceptorName, Class<?> interceptorClass)
    {
        classes.put(interceptorName, interceptorClass);
    }

    public static Class<?> getInterceptorClass(String interceptorName)
    {
        return classes.get(interceptorName);
    }

    /**
     * @return the name of the class bound under the name; an unbound name is taken as a class name, and null stays null
     */
    public static String getInterceptorClassName(String interceptorName)
    {
        // The null check comes first because ConcurrentHashMap rejects a null key. With "timer"
        // bound to com.x.TimerInterceptor this returns "com.x.TimerInterceptor", while an unbound
        // "com.x.Other" comes back unchanged.
        Class<?> c = interceptorName == null ? null : classes.get(interceptorName);
        return c != null ? c.getName() : interceptorName;
    }

    public static String getInterceptorDescription(String interceptorName)
    {
        Class<?> c = classes.get(interceptorName);
        // Same fallback, but with the simple name: "timer" gives "TimerInterceptor".
        return c != null ? c.getSimpleName() : interceptorName;
    }
}
