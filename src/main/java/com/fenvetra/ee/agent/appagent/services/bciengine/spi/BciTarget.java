/*
 * Pairs an InterceptorConfig with an interceptor class and optional settings and options. It also
 * carries mutable extras: attributes, and the class name and loader last recorded as matched.
 * Equality and hash come only from config, interceptor class, settings and options. Attributes and
 * the recorded match can therefore change while a target sits in a hash set. Settings are part of
 * the hash, so they cannot be changed without the set losing track of the target. toString appends
 * the recorded match as name@loader once one is set.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;
import com.fenvetra.ee.util.collections.HashCombiner;

import java.util.Map;

/**
 * binds an interceptor class to the classes and methods an {@link InterceptorConfig} matches.
 * Targets are equal when their config, interceptor class, settings and options are.
 */
public class BciTarget
{
    private final InterceptorConfig config;
    private final Class<? extends AMethodInterceptor> interceptorClass;
    /**
     * Part of equals and hashCode, so replacing it through setSettings changes the target's hash.
     */
    private Map<String, String> settings;
    private Map<String, String> options;
    private Map<String, String> attributes;
    private String fixedValue;
    private boolean disabled;
    private String matchedClassName;
    private ClassLoader matchedClassLoader;

    /**
     * This form leaves settings and options null; equals treats two nulls as matching, so such
     * targets compare by config and interceptor class only.
     */
    public BciTarget(InterceptorConfig config, Class<? extends AMethodInterceptor> interceptorClass)
    {
        this.config = config;
        this.interceptorClass = interceptorClass;
    }

    public BciTarget(InterceptorConfig config, Class<? extends AMethodInterceptor> interceptorClass,
                     Map<String, String> settings, Map<String, String> options)
    {
        this(config, interceptorClass);
        this.settings = settings;
        this.options = options;
    }

    public InterceptorConfig getConfig()
    {
        return config;
    }

    public Class<? extends AMethodInterceptor> getInterceptorClass()
    {
        return interceptorClass;
    }

    public String getInterceptorName()
    {
        return interceptorClass.getName();
    }

    /**
     * @return the interceptor's settings, as its rule file gives them
     */
    public Map<String, String> getSettings()
    {
        return settings;
    }

    public void setSettings(Map<String, String> settings)
    {
        this.settings = settings;
    }

    public Map<String, String> getOptions()
    {
        return options;
    }

    public Map<String, String> getAttributes()
    {
        return attributes;
    }

    public void setAttributes(Map<String, String> attributes)
    {
        this.attributes = attributes;
    }

    /**
     * @return the name every class this target matches is reported under, null when each class gets its own target
     */
    public String getFixedValue()
    {
        return fixedValue;
    }

    public boolean isDisabled()
    {
        return disabled;
    }

    /**
     * records the last class the target was found to match
     */
    public void setMatchedClass(String className, ClassLoader classLoader)
    {
        // Each call overwrites the previous record; in this class only toString reads these two
        // fields.
        this.matchedClassName = className;
        this.matchedClassLoader = classLoader;
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof BciTarget))
        {
            return false;
        }
        BciTarget other = (BciTarget) obj;
        return same(config, other.config) && same(interceptorClass, other.interceptorClass)
                && same(settings, other.settings) && same(options, other.options);
    }

    /**
     * Null-safe equality: two nulls count as the same, while a null and a non-null never do.
     */
    private static boolean same(Object a, Object b)
    {
        return a == null ? b == null : a.equals(b);
    }

    public int hashCode()
    {
        return HashCombiner.hash(config, interceptorClass, settings, options);
    }

    public String toString()
    {
        // For a match recorded as com.x.Foo, this prints the interceptor class name, a space, the
        // config, then " com.x.Foo@" followed by the loader's toString.
        return interceptorClass.getName() + " " + config
                + (matchedClassName == null ? "" : " " + matchedClassName + "@" + matchedClassLoader);
    }
}
