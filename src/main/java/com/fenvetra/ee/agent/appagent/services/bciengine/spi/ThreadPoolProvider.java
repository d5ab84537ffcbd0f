package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/**
 * Provides the thread pools of the engine.
 */
public interface ThreadPoolProvider
{
}
