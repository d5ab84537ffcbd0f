/*
 * Keeps at most one interceptor instance per class, in a copy-on-write array whose index is the id
 * woven into code. Binding is synchronized, while lookups read a snapshot of the volatile array
 * without locking.
 */
package com.fenvetra.ee.agent.appagent.entrypoint.bciengine;

/**
 * Interceptor instances by id; woven code names its interceptor by this id.
 */
public final class FastInterceptorClassRegistryBoot
{
    private static volatile IInlineInterceptor[] instances = new IInlineInterceptor[0];

    private FastInterceptorClassRegistryBoot()
    {
    }

    /**
     * @return the id of the instance, the id of an instance of the same class bound before
     */
    public static synchronized int bindFastInterceptorInstance(IInlineInterceptor interceptor)
    {
        // Binding A gives 0 and binding B gives 1. Binding a second instance of A returns 0 and
        // drops the new instance, so the first one stays in use.
        int id = getFastInterceptorId(interceptor.getClass());
        if (id >= 0)
        {
            return id;
        }
        IInlineInterceptor[] grown = new IInlineInterceptor[instances.length + 1];
        System.arraycopy(instances, 0, grown, 0, instances.length);
        grown[instances.length] = interceptor;
        instances = grown;
        return instances.length - 1;
    }

    public static IInlineInterceptor getFastInterceptorInstance(int id)
    {
        IInlineInterceptor[] current = instances;
        // A negative or out-of-range id gives null instead of throwing, which the bridge treats as
        // no interceptor.
        return id >= 0 && id < current.length ? current[id] : null;
    }

    /**
     * @return the id of the bound instance of the class, or -1
     */
    public static int getFastInterceptorId(Class<?> interceptorClass)
    {
        IInlineInterceptor[] current = instances;
        for (int i = 0; i < current.length; i++)
        {
            // The class must match exactly; an instance of a subclass does not count.
            if (current[i].getClass() == interceptorClass)
            {
                return i;
            }
        }
        return -1;
    }

    public static Class<?> getFastClass(String className)
    {
        for (IInlineInterceptor interceptor : instances)
        {
            if (interceptor.getClass().getName().equals(className))
            {
                return interceptor.getClass();
            }
        }
        return null;
    }
}
