package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.util.AgentLogger2;

import java.lang.instrument.Instrumentation;

/**
 * Records what the transformer did in the BCI log store.
 */
public class AgentMonitor
{
    private final AgentLogger2 logStore;

    AgentMonitor(Instrumentation instrumentation, BciTransformer transformer, AgentLogger2 logStore, BciEngine engine)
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
            logStore.log("woven " + className.replace('/', '.') + " (loader " + loader + "): " + methods);
        }
    }
}
