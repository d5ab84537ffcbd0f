/*
 * Carries a method's class context, method context, callback and request context to the listener
 * as one scheduled task, so the listener is called when the scheduler runs the task, not when the
 * task is made.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciListener;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassContext;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationCallback;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MethodContext;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.RequestContext;
import com.fenvetra.ee.util.javaspecific.ScheduledTask;

/**
 * Hands a method to the listener on the scheduler's thread.
 */
class MethodTask implements ScheduledTask
{
    private final ClassContext classContext;
    private final MethodContext methodContext;
    private final InstrumentationCallback callback;
    private final RequestContext requestContext;
    private final BciListener listener;

    MethodTask(ClassContext classContext, MethodContext methodContext, InstrumentationCallback callback,
        RequestContext requestContext, BciListener listener)
    {
        this.classContext = classContext;
        this.methodContext = methodContext;
        this.callback = callback;
        this.requestContext = requestContext;
        this.listener = listener;
    }

    public void run()
    {
        // Without a listener the task does nothing, and the callback is never handed on.
        if (listener != null)
        {
            listener.onMethod(classContext, methodContext, callback, requestContext);
        }
    }
}
