/*
 * Adds only a distinct type: the constructor hands the engine and interceptor class to
 * ObjectReporter, which does all the spec loading and weaving.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciConfig;

/**
 * The {@link ObjectReporter} of the classes whose instances the diagnostics filter by class.
 */
public class ClassReporter extends ObjectReporter
{
    public ClassReporter(BciConfig engine, Class<? extends AMethodInterceptor> interceptorClass)
    {
        super(engine, interceptorClass);
    }
}
