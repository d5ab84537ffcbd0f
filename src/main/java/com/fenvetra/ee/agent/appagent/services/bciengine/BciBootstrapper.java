/*
 * Turns classes, class names or weaving targets into a single retransform call on the JVM. The
 * name-based and target-based methods collect matching loaded classes and pass them to
 * instrumentClasses. instrumentClasses keeps the modifiable classes, retransforms them together
 * and then notifies a callback. registerTransformer must run first: it adds the transformer as
 * retransform-capable and sets the ready flag.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.kernel.spi.AgentPathProvider;
import com.fenvetra.ee.agent.appagent.kernel.spi.data.ServiceConfiguration;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciTarget;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassContext;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InterceptorConfig;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MethodContext;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Registers the transformer with the JVM and hands loaded classes to it again.
 */
class BciBootstrapper
{
    private final AgentPathProvider context;
    /**
     * Used when a call passes a null callback; when this is null too, no one is notified.
     */
    private final RegistrationCallback defaultCallback;
    private final Instrumentation instrumentation;
    private final BciEngine engine;
    /**
     * Volatile, so readiness set on the registering thread is seen by the threads that call
     * isReady.
     */
    private volatile boolean ready;

    /**
     * @param defaultCallback told of the retransformed classes when a call names no callback; may be null
     */
    BciBootstrapper(AgentPathProvider context, RegistrationCallback defaultCallback, Instrumentation instrumentation,
        BciEngine engine)
    {
        this.context = context;
        this.defaultCallback = defaultCallback;
        this.instrumentation = instrumentation;
        this.engine = engine;
    }

    void configure(ServiceConfiguration configuration)
    {
    }

    /**
     * Adds the transformer, able to retransform.
     */
    void registerTransformer(ClassFileTransformer transformer)
    {
        // The true flag lets the transformer take part in retransformation; a transformer added
        // without it would not see retransformed classes.
        instrumentation.addTransformer(transformer, true);
        // Set only after the add returns, so an exception from addTransformer leaves the flag
        // false.
        ready = true;
    }

    boolean isReady()
    {
        return ready;
    }

    /**
     * @return false if none of the classes can be retransformed
     */
    boolean instrumentClasses(RegistrationCallback callback, Class<?>... classes) throws RegistrationException
    {
        List<Class<?>> modifiable = new ArrayList<Class<?>>();
        for (Class<?> c : classes)
        {
            // Classes the JVM cannot modify, such as primitives and arrays, are dropped silently
            // instead of failing the batch.
            if (instrumentation.isModifiableClass(c))
            {
                modifiable.add(c);
            }
        }
        if (modifiable.isEmpty())
        {
            // With nothing to retransform, no callback runs and the method returns false.
            return false;
        }
        Class<?>[] retransformed = modifiable.toArray(new Class<?>[modifiable.size()]);
        try
        {
            // All classes go in one call, so a failure for any one of them aborts this method.
            instrumentation.retransformClasses(retransformed);
        }
        catch (Throwable t)
        {
            // Checked exceptions and errors alike are wrapped, with their string as the message,
            // so callers handle a single checked type.
            throw new RegistrationException(t.toString(), t);
        }
        // The callback runs only after a successful retransform, and it receives the modifiable
        // subset, not the classes that were passed in.
        RegistrationCallback cb = callback != null ? callback : defaultCallback;
        if (cb != null)
        {
            cb.classesRegistered(retransformed);
        }
        return true;
    }

    boolean instrumentClassNames(RegistrationCallback callback, String... classNames) throws RegistrationException
    {
        // Names are compared with Class.getName, so they must be in dot form with $ for nested
        // classes; the set makes each lookup constant time.
        Set<String> names = new HashSet<String>(Arrays.asList(classNames));
        List<Class<?>> classes = new ArrayList<Class<?>>();
        // Scans every loaded class; a name loaded by several loaders yields several classes, and
        // all of them are retransformed.
        for (Class<?> c : instrumentation.getAllLoadedClasses())
        {
            if (names.contains(c.getName()))
            {
                classes.add(c);
            }
        }
        return instrumentClasses(callback, classes.toArray(new Class<?>[classes.size()]));
    }

    /**
     * Retransforms the loaded classes that a target of either set matches.
     *
     * @param skipStandard true to leave the classes of the bootstrap loader alone
     */
    boolean instrumentSets(RegistrationCallback callback, Set<BciTarget> added, Set<BciTarget> removed, boolean skipStandard)
        throws RegistrationException
    {
        // Removed targets are matched as well as added ones, so the classes they affected are
        // retransformed too.
        List<BciTarget> targets = new ArrayList<BciTarget>(added);
        targets.addAll(removed);
        List<Class<?>> classes = new ArrayList<Class<?>>();
        for (Class<?> c : instrumentation.getAllLoadedClasses())
        {
            // Skips bootstrap-loaded classes when asked (their loader is null), classes the JVM
            // cannot modify, and array classes.
            if ((skipStandard && c.getClassLoader() == null) || !instrumentation.isModifiableClass(c) || c.isArray())
            {
                continue;
            }
            ClassContext classContext = new ClassContext(c.getClassLoader(), c.getName());
            classContext.setClass(c);
            MethodContext methodContext = new MethodContext(c, null, engine);
            for (BciTarget target : targets)
            {
                InterceptorConfig config = target.getConfig();
                // A target without a class matcher never selects a class here.
                if (config.getClassMatcher() != null && matches(config, classContext, methodContext))
                {
                    classes.add(c);
                    // One matching target is enough, so the remaining targets are not checked.
                    break;
                }
            }
        }
        // Returns false at once when nothing matched, so instrumentClasses and its callback run
        // only for a non-empty list.
        return !classes.isEmpty() && instrumentClasses(callback, classes.toArray(new Class<?>[classes.size()]));
    }

    /**
     * Catching Throwable keeps one failing matcher from stopping the scan over all loaded classes.
     */
    private static boolean matches(InterceptorConfig config, ClassContext classContext, MethodContext methodContext)
    {
        try
        {
            return config.getClassMatcher().matches(classContext, methodContext);
        }
        catch (Throwable t)
        {
            // a class whose hierarchy cannot be read does not match
            return false;
        }
    }
}
