/*
 * Bridges woven method entries and exits to interceptor instances. Each call reads the kernel
 * delegator once and skips the call while the delegator is unset or disabled. Otherwise it looks
 * the interceptor up by id in FastInterceptorClassRegistryBoot and hands any Throwable it throws
 * to safeError, so nothing an interceptor throws reaches the woven method. disable, enable and
 * setUsePrivilegedAction are passed on, and do nothing before setDelegator.
 */
package com.fenvetra.ee.agent.appagent.entrypoint.bciengine;

/**
 * Static bridge that woven code calls: it hands each entry and exit to the interceptor bound
 * under the id, unless the kernel delegator is missing or disabled.
 */
public final class BaseMethodInterceptorDelegatorBoot
{
    /**
     * Set by the kernel before the BCI engine starts, and volatile so that woven code on any
     * thread sees it.
     */
    private static volatile IBaseMethodInterceptorDelegator delegator;

    private BaseMethodInterceptorDelegatorBoot()
    {
    }

    public static void setDelegator(IBaseMethodInterceptorDelegator delegator)
    {
        BaseMethodInterceptorDelegatorBoot.delegator = delegator;
    }

    public static void setUsePrivilegedAction(boolean usePrivilegedAction)
    {
        IBaseMethodInterceptorDelegator d = delegator;
        if (d != null)
        {
            d.setUsePrivilegedAction(usePrivilegedAction);
        }
    }

    public static void disable()
    {
        IBaseMethodInterceptorDelegator d = delegator;
        if (d != null)
        {
            d.disable();
        }
    }

    public static void enable()
    {
        IBaseMethodInterceptorDelegator d = delegator;
        if (d != null)
        {
            d.enable();
        }
    }

    public static void methodStart(int interceptorId, Object target, String className, String methodName, Object[] args)
    {
        // Read into a local once, so the disabled check and safeError use the same delegator even
        // if setDelegator runs meanwhile. d cannot be null past the interceptor check, because
        // interceptor returns null for a null delegator.
        IBaseMethodInterceptorDelegator d = delegator;
        IInlineInterceptor interceptor = interceptor(d, interceptorId);
        if (interceptor != null)
        {
            try
            {
                interceptor.methodStart(target, className, methodName, args, interceptorId, null);
            }
            catch (Throwable t)
            {
                d.safeError(t);
            }
        }
    }

    public static void methodEnd(int interceptorId, Object target, String className, String methodName, Object[] args,
        Throwable throwable, Object returnValue)
    {
        IBaseMethodInterceptorDelegator d = delegator;
        IInlineInterceptor interceptor = interceptor(d, interceptorId);
        if (interceptor != null)
        {
            try
            {
                interceptor.methodEnd(target, className, methodName, args, throwable, returnValue, interceptorId, null);
            }
            catch (Throwable t)
            {
                d.safeError(t);
            }
        }
    }

    /**
     * @return the interceptor bound under the id, or null while the kernel delegator is missing or disabled
     */
    private static IInlineInterceptor interceptor(IBaseMethodInterceptorDelegator d, int interceptorId)
    {
        return d == null || d.isDisabled() ? null : FastInterceptorClassRegistryBoot.getFastInterceptorInstance(interceptorId);
    }
}
