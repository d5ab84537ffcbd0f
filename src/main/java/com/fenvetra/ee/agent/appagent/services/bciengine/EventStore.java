/*
 * Keeps the JVM's instrumentation handle and the engine together, both fixed when the store is
 * built inside this package.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import java.lang.instrument.Instrumentation;

/**
 * The engine's store of events, created once all services are started.
 */
public class EventStore
{
    private final Instrumentation instrumentation;
    private final BciEngine engine;

    EventStore(Instrumentation instrumentation, BciEngine engine)
    {
        this.instrumentation = instrumentation;
        this.engine = engine;
    }
}
