/*
 * Receives a callback per class and per method, the latter with its class context and an
 * InstrumentationCallback.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

public interface BciListener
{
    void onClass(ClassContext classContext, RequestContext requestContext);

    
    void onMethod(ClassContext classContext, MethodContext methodContext, InstrumentationCallback instrumentationCallback, RequestContext requestContext);
}
