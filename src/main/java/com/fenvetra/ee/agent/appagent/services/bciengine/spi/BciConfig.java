/*
 * Interface through which other services reach the BCI engine. It exposes the Instrumentation
 * handle, the rule registry and the probe registry, pass-through handling, statistics and class
 * lookups. It also declares the operations that retransform loaded classes when targets are added
 * or removed. It declares behaviour only; the implementing engine decides how each call works.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.appagent.services.bciengine.ClassInfo;
import com.fenvetra.ee.agent.appagent.services.bciengine.RetransformContext;

import java.lang.instrument.Instrumentation;
import java.util.Map;
import java.util.Set;

/**
 * The BCI engine as the other services see it (the boot service looked up under its name).
 */
public interface BciConfig
{
    /**
     * The JVM instrumentation handle that class retransformation goes through.
     */
    Instrumentation getInstrumentation();

    /**
     * @return the engine behind this configuration
     */
    Object getEngine();

    /**
     * @return the registry holding the targets
     */
    RuleSet getRuleRegistry();

    /**
     * Retransforms the loaded classes that the added or removed targets match.
     */
    void applyChanges(Set<BciTarget> added, Set<BciTarget> removed, boolean force);

    boolean isActive();

    /**
     * @return true while no transformation may be done
     */
    boolean isRestricted();

    boolean canRetransform(Class<?> c);

    /**
     * Declared to throw any Exception, so each caller must handle the failure of a single
     * retransformation itself.
     */
    void retransform(RetransformContext context, Class<?> c) throws Exception;

    boolean isPassThroughSupported();

    /**
     * @return the handler of classes that load unchanged because their transformation timed out or was refused
     */
    PassThroughHandler getPassThroughHandler();

    /**
     * @return the state of the calling thread that a transformation on a worker thread takes over
     */
    boolean getWorkerContext();

    TransformationStatistics getTransformationStatistics();

    MetaDataStats getStats();

    /**
     * Resolves classes by their slash-delimited internal name when there is no class loader to
     * ask.
     */
    ClassResolver getClassResolver();

    boolean isLoaderExclusionEnabled();

    /**
     * @param className the dotted class name
     */
    ClassInfo getClassInfo(String className);

    /**
     * @return true when each decision of the match rules is to be written to the probe registry's reporter
     */
    boolean isReportingEnabled();

    ProbeRegistry getProbeRegistry();

    /**
     * Puts the loaded class of each name in the map in place of its value; names of classes not loaded keep theirs.
     */
    void populateLoadedClasses(Map<String, Class> m);
}
