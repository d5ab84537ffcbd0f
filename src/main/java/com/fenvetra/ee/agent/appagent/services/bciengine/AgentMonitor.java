package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.util.AgentLogger2;

import java.lang.instrument.Instrumentation;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Records what the transformer did in the BCI log store.
 */
public class AgentMonitor
{
    private final Instrumentation instrumentation;
    private final BciTransformer transformer;
    private final AgentLogger2 logStore;
    private final BciEngine engine;
    private final AtomicInteger wovenClasses = new AtomicInteger();

    AgentMonitor(Instrumentation instrumentation, BciTransformer transformer, AgentLogger2 logStore, BciEngine engine)
    {
        this.instrumentation = instrumentation;
        this.transformer = transformer;
        this.logStore = logStore;
        this.engine = engine;
    }

    /**
     * @param methods the woven methods, name and descriptor
     */
    void classWoven(String className, ClassLoader loader, Iterable<String> methods)
    {
        wovenClasses.incrementAndGet();
        if (logStore != null)
        {
            logStore.log("woven " + className.replace('/', '.') + " (loader " + loader + "): " + methods);
        }
    }

    void transformFailed(String className, Throwable t)
    {
        if (logStore != null)
        {
            logStore.log("not woven " + className.replace('/', '.') + ": " + t);
        }
    }

    int getWovenClassCount()
    {
        return wovenClasses.get();
    }
}
