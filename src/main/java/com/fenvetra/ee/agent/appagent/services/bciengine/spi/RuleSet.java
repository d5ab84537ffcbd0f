/*
 * Contract for the live set of BciTargets. Targets are added, reapplied and removed singly or in
 * bulk. Classes are checked against an exclusion test, and logging of rule decisions is switched
 * on or off.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import java.util.Collection;
import java.util.Set;

/**
 * The targets in force, and the registry that changes them.
 */
public interface RuleSet
{
    Set<BciTarget> getTargets();

    /**
     * @return false if the target was there already
     */
    boolean applyRule(BciTarget target);

    void reapplyRule(BciTarget target);

    void removeRule(BciTarget target);

    void removeTargets(Collection<BciTarget> targets);

    /**
     * @return true if the class is not to be instrumented
     */
    boolean isExcluded(String className, ClassLoader loader);

    /**
     * @param debug whether the rule decisions are logged
     */
    void setDebug(boolean debug);
}
