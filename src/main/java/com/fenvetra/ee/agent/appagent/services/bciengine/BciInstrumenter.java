/*
 * Implements Instrumenter by holding the configuration and the engine it is given; both fields
 * stay null until configure and setEngine are called.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.kernel.spi.data.ServiceConfiguration;

/**
 * The instrumenter of the engine's own rules.
 */
public class BciInstrumenter implements Instrumenter
{
    private ServiceConfiguration configuration;
    private BciEngine engine;

    public void configure(ServiceConfiguration configuration)
    {
        this.configuration = configuration;
    }

    public void setEngine(BciEngine engine)
    {
        this.engine = engine;
    }
}
