package com.fenvetra.ee.agent.appagent.kernel.spi;

/**
 * A part of the agent.
 */
public interface AgentComponent
{
}
