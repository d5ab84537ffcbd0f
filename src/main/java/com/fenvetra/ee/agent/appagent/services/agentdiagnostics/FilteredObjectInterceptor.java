package com.fenvetra.ee.agent.appagent.services.agentdiagnostics;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;

/**
 * Woven into the constructors of the classes that the diagnostics' class specs name: tracks each instance
 * that a constructor completes, when its class is one the diagnostics include.
 */
public class FilteredObjectInterceptor extends AMethodInterceptor
{
    public void methodStart(Object target, String className, String methodName, Object[] args, int interceptorId,
                            Object extra)
    {
    }

    public void methodEnd(Object target, String className, String methodName, Object[] args, Throwable throwable,
                          Object returnValue, int interceptorId, Object extra)
    {
        if (throwable == null && target != null)
        {
            AgentDiagnostics.trackFilteredObject(target);
        }
    }
}
