package com.fenvetra.ee.agent.appagent.services.agentdiagnostics;

/**
 * The owner of {@link KeyedCounter}s.
 */
class CounterRegistry
{
}
