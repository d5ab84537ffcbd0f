/*
 * Holds the engine for a conversion done in two steps, prepare and then apply.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

/**
 * Run once all services are started, when the engine is not on the bootstrap class path.
 */
class EnumConversion
{
    private final BciEngine engine;

    EnumConversion(BciEngine engine)
    {
        this.engine = engine;
    }

    void prepare()
    {
    }

    void apply()
    {
    }
}
