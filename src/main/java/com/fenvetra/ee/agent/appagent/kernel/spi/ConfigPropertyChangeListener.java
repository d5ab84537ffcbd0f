/*
 * Called once for each changed property, with the service name, key and value.
 */
package com.fenvetra.ee.agent.appagent.kernel.spi;

/**
 * Told of a changed service property.
 */
public interface ConfigPropertyChangeListener
{
    void servicePropertyChanged(String serviceName, String key, String value);
}
