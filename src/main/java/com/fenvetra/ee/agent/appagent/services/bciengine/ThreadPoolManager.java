package com.fenvetra.ee.agent.appagent.services.bciengine;

/**
 * The manager a thread pool provider of {@link BciFactory#createProvider} is made for.
 */
public interface ThreadPoolManager
{
}
