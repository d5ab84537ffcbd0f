/*
 * Keeps the bytecode engine it is constructed with as its only state and declares no methods
 * beyond the BciMarker type.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.network;

import com.fenvetra.ee.agent.appagent.services.bciengine.BciMarker;
import com.fenvetra.ee.agent.appagent.services.bciengine.BytecodeEngine;

/**
 * A network call-site marker.
 */
public class NetworkMarkerC implements BciMarker
{
    private final BytecodeEngine engine;

    public NetworkMarkerC(BytecodeEngine engine)
    {
        this.engine = engine;
    }
}
