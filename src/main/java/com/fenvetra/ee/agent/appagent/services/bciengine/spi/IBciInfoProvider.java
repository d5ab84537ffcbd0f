/*
 * Controls for detail collection and per-class transformation tracing, plus a query for whether
 * any class is traced.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/**
 * Detail and tracing information of the BCI engine.
 */
public interface IBciInfoProvider
{
    void setDetailCollection(boolean detailCollection);

    /**
     * Traces the transformation of the class.
     */
    void traceFor(String className);

    boolean isTracingEnabledForAnyClass();
}
