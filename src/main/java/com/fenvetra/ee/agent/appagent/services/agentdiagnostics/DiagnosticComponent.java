package com.fenvetra.ee.agent.appagent.services.agentdiagnostics;

/**
 * A part of the agent's diagnostics.
 */
public interface DiagnosticComponent
{
}
