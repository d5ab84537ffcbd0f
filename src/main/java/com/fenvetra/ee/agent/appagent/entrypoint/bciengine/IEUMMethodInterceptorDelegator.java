/*
 * Performs the header and footer script injection for the bridge. It is given the written text,
 * optionally the bytes, a context and the injector's id.
 */
package com.fenvetra.ee.agent.appagent.entrypoint.bciengine;

/**
 * Kernel side of the end-user-monitoring bridge, installed in {@link EUMMethodInterceptorDelegatorBoot}.
 */
public interface IEUMMethodInterceptorDelegator
{
    void safeParseAndInjectHeaderJS(Object target, String content, Object context, int injectorId);

    void safeParseAndInjectFooterJS(Object target, String content, Object context, int injectorId);

    void safeParseAndInjectHeaderJS(Object target, byte[] bytes, String content, Object context, int injectorId);

    void safeParseAndInjectFooterJS(Object target, byte[] bytes, String content, Object context, int injectorId);

    /**
     * The returned Object is the id that the bridge hands back to the registering injector.
     */
    Object register(EUMMethodInterceptorDelegatorBoot.Injector injector);
}
