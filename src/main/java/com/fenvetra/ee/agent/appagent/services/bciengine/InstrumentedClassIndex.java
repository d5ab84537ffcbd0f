/*
 * A record, shared by all threads through one concurrent map, of which classes are woven and by
 * which targets. The transformer writes to it after each run that gets past its early checks, but
 * not after an aborted run. Anyone can query it by dotted class name.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciTarget;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The classes the transformer has woven, each with the targets that chose its methods.
 */
public final class InstrumentedClassIndex
{
    /**
     * Keyed by dotted name alone, so classes of the same name from two loaders share one entry and
     * the latest run wins.
     */
    private static final ConcurrentHashMap<String, Set<BciTarget>> targetsByClass = new ConcurrentHashMap<String, Set<BciTarget>>();

    private InstrumentedClassIndex()
    {
    }

    /**
     * Records the latest transformation of a class.
     *
     * @param className the dotted class name
     * @param targets the targets that chose methods of the class, empty when it was not woven
     */
    static void setInstrumentationTargets(String className, Set<BciTarget> targets)
    {
        if (targets.isEmpty())
        {
            targetsByClass.remove(className);
        }
        else
        {
            // The set is stored as passed, not copied, and replaces any earlier set for the class.
            targetsByClass.put(className, targets);
        }
    }

    /**
     * @param className the dotted class name
     */
    public static boolean isClassInstrumented(String className)
    {
        return targetsByClass.containsKey(className);
    }

    /**
     * @param className the dotted class name
     * @return the targets that chose methods of the class, null when it is not woven
     */
    public static Set<BciTarget> getInstrumentationTargets(String className)
    {
        return targetsByClass.get(className);
    }
}
