/*
 * Gives the rule tests a fixed class shape and two helpers that run a config's class matcher and
 * method matcher. Impl extends Base and reaches Greeter only through LoudGreeter, and it carries
 * Marked on the class and on its two-argument greet; Other has a greet of the same shape but no
 * tie to the hierarchy. Marked has runtime retention, so reflection can see it on Impl.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;

/**
 * classes the rule tests match: a hierarchy with an interface reached through another,
 * an annotated class, and a class that matches nothing
 */
public class Fixtures
{
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Marked
    {
    }

    public interface Greeter
    {
        void greet(String name);
    }

    public interface LoudGreeter extends Greeter
    {
    }

    public static class Base
    {
        public void helper()
        {
        }
    }

    @Marked
    public static class Impl extends Base implements LoudGreeter
    {
        public void greet(String name)
        {
        }

        @Marked
        public int greet(String name, int times)
        {
            return times;
        }
    }

    public static class Other
    {
        public void greet(String name)
        {
        }
    }

    /**
     * @return true if the config's class rule takes the class, as the scan of loaded classes asks it
     */
    public static boolean classMatches(InterceptorConfig config, Class<?> c)
    {
        // The cast to ClassInfo picks the constructor overload; with a null ClassInfo and a null
        // last argument, the matcher has only the Class itself to work from.
        return config.getClassMatcher().matches(new ClassContext(c.getClassLoader(), c.getName()),
                new MethodContext(c, (com.fenvetra.ee.agent.appagent.services.bciengine.ClassInfo) null, null));
    }

    public static boolean methodMatches(InterceptorConfig config, Class<?> c, String name, Class<?>... args)
            throws NoSuchMethodException
    {
        // getMethod finds public methods only, inherited ones included, and throws
        // NoSuchMethodException when no method has that name and those exact parameter types.
        Method m = c.getMethod(name, args);
        return config.getMethodMatcher().matches(new MethodInfo(m));
    }
}
