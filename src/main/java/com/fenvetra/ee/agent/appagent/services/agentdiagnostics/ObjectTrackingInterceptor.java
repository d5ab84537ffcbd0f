/*
 * Does nothing when a method starts; on a normal return with a target, it hands the instance to
 * track, which a subclass overrides to choose the tracking path.
 */
package com.fenvetra.ee.agent.appagent.services.agentdiagnostics;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;

/**
 * Woven into the constructors of the classes that the diagnostics' object specs name: tracks each instance
 * that a constructor completes.
 */
public class ObjectTrackingInterceptor extends AMethodInterceptor
{
    public void methodStart(Object target, String className, String methodName, Object[] args, int interceptorId,
                            Object extra)
    {
    }

    public void methodEnd(Object target, String className, String methodName, Object[] args, Throwable throwable,
                          Object returnValue, int interceptorId, Object extra)
    {
        // A constructor that threw is skipped, so only fully built instances are tracked; a null
        // target is skipped as well.
        if (throwable == null && target != null)
        {
            track(target);
        }
    }

    void track(Object target)
    {
        AgentDiagnostics.trackObject(target);
    }
}
