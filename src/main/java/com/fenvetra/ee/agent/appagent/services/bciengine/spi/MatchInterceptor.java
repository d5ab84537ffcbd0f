/*
 * Interceptor with empty start and end hooks. A method bound to it counts as matched, and its
 * calls run unchanged, because neither hook reads the arguments, return value or throwable.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;

/**
 * the interceptor of an {@link InterceptorBinding}: the binding only marks the methods it matches,
 * so their calls do nothing
 */
public class MatchInterceptor extends AMethodInterceptor
{
    /**
     * Nothing is recorded on entry, so no state passes from this hook to methodEnd.
     */
    public void methodStart(Object target, String className, String methodName, Object[] args, int interceptorId,
                            Object extra)
    {
    }

    public void methodEnd(Object target, String className, String methodName, Object[] args, Throwable throwable,
                          Object returnValue, int interceptorId, Object extra)
    {
    }
}
