package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.DescriptorProvider;

/**
 * The descriptor provider used while database descriptors are off.
 */
class DefaultDescriptorProvider implements DescriptorProvider
{
}
