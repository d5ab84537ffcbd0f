/*
 * Holds the engine it is built for, fixed at construction.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

/**
 * Instrumentation helper of the engine.
 */
public class ProtoSkip
{
    private final BciEngine engine;

    ProtoSkip(BciEngine engine)
    {
        this.engine = engine;
    }
}
