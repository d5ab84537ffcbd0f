/*
 * Takes the agent's service configuration and the engine it is to work with.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.kernel.spi.data.ServiceConfiguration;

/**
 * An instrumenter the engine creates when its bootstrapper is not ready.
 */
public interface Instrumenter
{
    void configure(ServiceConfiguration configuration);

    void setEngine(BciEngine engine);
}
