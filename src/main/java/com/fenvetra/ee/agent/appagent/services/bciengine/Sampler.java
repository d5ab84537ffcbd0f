package com.fenvetra.ee.agent.appagent.services.bciengine;

/**
 * A sampler made by {@link BciFactory#createSampler()}.
 */
public interface Sampler
{
}
