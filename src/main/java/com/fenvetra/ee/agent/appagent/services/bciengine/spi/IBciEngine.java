package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/**
 * The BCI engine service.
 */
public interface IBciEngine extends BciConfig
{
}
