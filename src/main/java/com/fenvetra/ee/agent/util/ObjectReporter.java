/*
 * Registers one BCI target per class named in a spec string, each matching only that class's
 * constructors and bound to the given interceptor class. Every loadSpecs call resets the
 * registrations and commits the whole set again.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;
import com.fenvetra.ee.agent.appagent.services.bciengine.InterceptorBinder;
import com.fenvetra.ee.agent.appagent.services.bciengine.RegistrationException;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciConfig;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciTarget;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassNameMatcher;
import com.fenvetra.ee.util.string.StringUtils;
import org.apache.log4j.Logger;

/**
 * Weaves its interceptor into the constructors of the classes that its specs name, so that the interceptor
 * sees each new instance of them.
 */
public class ObjectReporter extends InterceptorBinder
{
    private static final Logger logger = Logger.getLogger(ObjectReporter.class);

    /**
     * The JVM's internal name for constructors, so only constructors are matched.
     */
    private static final String[] CONSTRUCTORS = { "<init>" };

    private final Class<? extends AMethodInterceptor> interceptorClass;

    public ObjectReporter(BciConfig engine, Class<? extends AMethodInterceptor> interceptorClass)
    {
        // the specs are loaded at the agent's start, still in premain
        super(logger, engine, true);
        this.interceptorClass = interceptorClass;
    }

    /**
     * Replaces the classes woven so far with those the specs name; the classes not named any more are restored.
     *
     * @param specs class names, as the diagnostics' other lists are given
     */
    public void loadSpecs(String specs) throws RegistrationException
    {
        // Clearing first makes the registered set equal to the latest spec list rather than an
        // accumulation of every list seen.
        reset();
        for (String className : StringUtils.splitToListWith(specs, ReflectiveInstanceLoader.EMPTY))
        {
            // Empty pieces, such as those from a trailing delimiter, are skipped rather than
            // registered as a blank class name.
            if (className.length() > 0)
            {
                register(new BciTarget(new ClassNameMatcher(className, CONSTRUCTORS), interceptorClass));
            }
        }
        // Called once, after all targets are registered, not once per class.
        commit();
    }
}
