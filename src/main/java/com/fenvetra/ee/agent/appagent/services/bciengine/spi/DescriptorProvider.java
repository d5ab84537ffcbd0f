package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/**
 * Provides the descriptors of the application's resources.
 */
public interface DescriptorProvider
{
}
