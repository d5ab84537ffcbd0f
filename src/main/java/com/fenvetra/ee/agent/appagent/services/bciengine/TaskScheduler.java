/*
 * Wraps each scheduling request in a ClassTask or MethodTask built from the given contexts,
 * passing null as its last argument. It hands that task to the shared TimedTaskExecutor to run
 * once with zero delay in seconds. The static logger is exposed to package code through getLogger.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassContext;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationCallback;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MethodContext;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.RequestContext;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.TimedTaskExecutor;
import org.apache.log4j.Logger;

public class TaskScheduler
{
    private final TimedTaskExecutor executor;
	/**
	 * Declared before logger because static fields initialize in source order; placed below it,
	 * strings would still be null when the logger is created.
	 */
	private static final String[] strings = {
		/* 0 */ "".intern(), };
    private static final Logger logger = Logger.getLogger(strings[0]);


    public TaskScheduler(TimedTaskExecutor executor)
    {
        this.executor = executor;
    }

    public void scheduleTask(ClassContext classContext, RequestContext requestContext)
    {
        ClassTask classTask = new ClassTask(classContext, requestContext, null);
        executor.scheduleOnce(classTask, 0L, AgentTimeUnit.SECONDS);
    }

    public void scheduleTask(ClassContext classContext, MethodContext methodContext, InstrumentationCallback callback, RequestContext requestContext)
    {
        MethodTask methodTask = new MethodTask(classContext, methodContext, callback, requestContext, null);
        executor.scheduleOnce(methodTask, 0L, AgentTimeUnit.SECONDS);
    }


    static Logger getLogger()
    {
        return logger;
    }
}
