package com.fenvetra.ee.agent.configuration;

/**
 * Listens to the agent's configuration service.
 */
public interface AgentConfigurationListener
{
}
