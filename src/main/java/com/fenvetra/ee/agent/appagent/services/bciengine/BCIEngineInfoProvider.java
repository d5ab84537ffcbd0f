/*
 * Stores the detail-collection flag and a thread-safe set of class names to trace; tracing counts
 * as enabled once any name has been added.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.IBciInfoProvider;
import org.apache.log4j.Logger;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the detail setting and the names of the traced classes.
 */
class BCIEngineInfoProvider implements IBciInfoProvider
{
    private final BciEngine engine;
    private final Logger logger;
    /**
     * A concurrent key set, so traceFor and isTracingEnabledForAnyClass can run on different
     * threads without locking.
     */
    private final Set<String> tracedClassNames = ConcurrentHashMap.newKeySet();
    /**
     * Volatile, so a change made on one thread is seen at once by the others.
     */
    private volatile boolean detailCollection;

    BCIEngineInfoProvider(BciEngine engine, Logger logger)
    {
        this.engine = engine;
        this.logger = logger;
    }

    public void setDetailCollection(boolean detailCollection)
    {
        this.detailCollection = detailCollection;
    }

    public void traceFor(String className)
    {
        // Names are trimmed, so " a.B " and "a.B" are one entry; a null name throws
        // NullPointerException from trim.
        tracedClassNames.add(className.trim());
    }

    public boolean isTracingEnabledForAnyClass()
    {
        return !tracedClassNames.isEmpty();
    }
}
