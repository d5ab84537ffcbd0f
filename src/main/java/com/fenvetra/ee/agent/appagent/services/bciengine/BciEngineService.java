package com.fenvetra.ee.agent.appagent.services.bciengine;

/**
 * An engine service made by {@link BciFactory#createEngine()}.
 */
public interface BciEngineService
{
}
