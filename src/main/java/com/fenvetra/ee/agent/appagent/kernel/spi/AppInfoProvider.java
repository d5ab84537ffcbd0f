/*
 * Exposes a single untyped object that describes the monitored application.
 */
package com.fenvetra.ee.agent.appagent.kernel.spi;

/**
 * Information on the monitored application.
 */
public interface AppInfoProvider
{
    Object getAppInfo();
}
