/*
 * A descriptor provider that keeps the application information object it was built with for its
 * whole lifetime.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.DescriptorProvider;

/**
 * The descriptor provider of the application's databases.
 */
class DbDescriptorProvider implements DescriptorProvider
{
    private final Object appInfo;

    DbDescriptorProvider(Object appInfo)
    {
        this.appInfo = appInfo;
    }
}
