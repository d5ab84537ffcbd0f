package com.fenvetra.ee.agent.appagent.kernel.spi;

/**
 * The agent's channel to the controller, from which it takes its configuration.
 */
public interface IConfigurationChannel
{
    /**
     * @return true once the channel has its configuration and the controller
     *         has the agent enabled
     */
    boolean isInitializedAndAgentEnabled();
}
