/*
 * Writes one line to the log store for each woven class, and does nothing when the store is null.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.util.LogStore;

import java.lang.instrument.Instrumentation;

/**
 * Records what the transformer did in the BCI log store.
 */
public class AgentMonitor
{
    private final LogStore logStore;

    AgentMonitor(Instrumentation instrumentation, BciTransformer transformer, LogStore logStore, BciEngine engine)
    {
        this.logStore = logStore;
    }

    /**
     * @param methods the woven methods, name and descriptor
     */
    void classWoven(String className, ClassLoader loader, Iterable<String> methods)
    {
        if (logStore != null)
        {
            // The class name is turned from slash form to dot form, so a/b/C becomes a.b.C, and
            // the methods are written through their string conversion.
            logStore.log("woven " + className.replace('/', '.') + " (loader " + loader + "): " + methods);
        }
    }
}
