/*
 * Gives services the agent's logs directory and its configuration manager.
 */
package com.fenvetra.ee.agent.appagent.kernel.spi;

/**
 * The agent's directories and configuration.
 */
public interface AgentContext
{
    String getLogsDir();

    ConfigManager getConfigManager();
}
