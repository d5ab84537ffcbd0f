/*
 * Keeps the completion check of ObjectTrackingInterceptor and changes only where a finished
 * instance goes: to the filtered tracking of AgentDiagnostics.
 */
package com.fenvetra.ee.agent.appagent.services.agentdiagnostics;

/**
 * Woven into the constructors of the classes that the diagnostics' class specs name: tracks each instance
 * that a constructor completes, when its class is one the diagnostics include.
 */
public class FilteredObjectInterceptor extends ObjectTrackingInterceptor
{
    void track(Object target)
    {
        AgentDiagnostics.trackFilteredObject(target);
    }
}
