package com.fenvetra.ee.agent.appagent.kernel.spi;

/**
 * Tells listeners of the changes of service properties that the controller sends.
 */
public interface ConfigManager
{
    /**
     * @param serviceName the service the properties belong to
     * @param keys the property keys the listener is told of
     */
    void registerConfigPropertyChangeListener(String serviceName, String[] keys, ConfigPropertyChangeListener listener);
}
