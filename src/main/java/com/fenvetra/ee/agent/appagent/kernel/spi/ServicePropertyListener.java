package com.fenvetra.ee.agent.appagent.kernel.spi;

/**
 * A service's listener of its property changes.
 */
public interface ServicePropertyListener extends ConfigPropertyChangeListener
{
}
