/*
 * Gives the bridge its on-and-off switch, the privileged-action setting and an error sink for
 * Throwables that interceptors throw.
 */
package com.fenvetra.ee.agent.appagent.entrypoint.bciengine;

/**
 * Kernel side of the interceptor bridge, installed in {@link BaseMethodInterceptorDelegatorBoot}.
 */
public interface IBaseMethodInterceptorDelegator
{
    boolean isDisabled();

    void disable();

    void enable();

    void setUsePrivilegedAction(boolean usePrivilegedAction);

    void safeError(Throwable throwable);
}
