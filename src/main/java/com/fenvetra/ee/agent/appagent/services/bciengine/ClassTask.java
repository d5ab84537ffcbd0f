/*
 * Carries a class context and a request context to a listener as a scheduled task, so the listener
 * is called when the scheduler runs the task, not when the task is made.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciListener;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassContext;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.RequestContext;
import com.fenvetra.ee.util.javaspecific.ScheduledTask;

/**
 * Hands a class to the listener on the scheduler's thread.
 */
class ClassTask implements ScheduledTask
{
    private final ClassContext classContext;
    private final RequestContext requestContext;
    private final BciListener listener;

    ClassTask(ClassContext classContext, RequestContext requestContext, BciListener listener)
    {
        this.classContext = classContext;
        this.requestContext = requestContext;
        this.listener = listener;
    }

    public void run()
    {
        // A task made without a listener does nothing when run.
        if (listener != null)
        {
            listener.onClass(classContext, requestContext);
        }
    }
}
