package com.fenvetra.ee.agent.appagent.entrypoint.bciengine;

/**
 * Interceptor called on entry and exit of a woven method.
 */
public interface IInlineInterceptor
{
    /**
     * @param target the invoked object, null for a static method
     * @param interceptorId the id the interceptor is bound under
     * @param extra unused by the bridge, null
     */
    void methodStart(Object target, String className, String methodName, Object[] args, int interceptorId, Object extra);

    /**
     * @param throwable the exception leaving the method, null on a normal exit
     * @param returnValue the (boxed) return value of a normal exit, null otherwise
     */
    void methodEnd(Object target, String className, String methodName, Object[] args, Throwable throwable, Object returnValue,
        int interceptorId, Object extra);
}
