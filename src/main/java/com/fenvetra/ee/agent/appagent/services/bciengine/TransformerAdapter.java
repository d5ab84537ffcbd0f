package com.fenvetra.ee.agent.appagent.services.bciengine;

/**
 * A transformer adapter made by {@link BciFactory#createTransformerAdapter}.
 */
public interface TransformerAdapter
{
}
