/*
 * Keeps the weaving targets in a thread-safe set and the instrument-by-name list in a snapshot
 * that is replaced whole. Targets arrive through addRules, either directly or through
 * applyRuleConfig. Once an engine is set and ready, newly added targets are passed to it to apply
 * to loaded classes; before that they are only stored. Exclusion and debug queries are delegated
 * to the engine and to the log adapter.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.InterceptorClassRegistryBoot;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciTarget;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InterceptorConfig;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.RuleSet;
import com.fenvetra.ee.agent.util.LogStore;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJOMethodDefinition;
import com.fenvetra.ee.util.spi.TimedTaskExecutor;
import org.apache.log4j.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Holds the targets the transformer weaves, and the class names to instrument by name.
 */
public class BciRuleEngine implements RuleSet
{
    private static final Logger logger = Logger.getLogger(BciRuleEngine.class);

    private final LogStoreAdapter log;
    /**
     * Copy-on-write: iterating over it never throws ConcurrentModificationException, and each add
     * or remove copies the set; BciTarget equality decides what counts as a duplicate.
     */
    private final Set<BciTarget> targets = new CopyOnWriteArraySet<BciTarget>();
    /**
     * Replaced whole rather than changed in place, and volatile, so a reader always sees one
     * complete set.
     */
    private volatile Set<String> nameList = Collections.emptySet();
    /**
     * Read once into a local at each use, so a concurrent setEngine cannot swap the engine between
     * the null check and the call.
     */
    private volatile BciEngine engine;

    BciRuleEngine(LogStoreAdapter log, LogStore logStore, TimedTaskExecutor executor)
    {
        this.log = log;
    }

    void setEngine(BciEngine engine)
    {
        this.engine = engine;
    }

    public Set<BciTarget> getTargets()
    {
        return targets;
    }

    /**
     * Adds the targets of an interceptor class; once the engine is ready the loaded classes they match are retransformed.
     */
    public void addRules(Class<?> interceptorClass, List<BciTarget[]> rules)
    {
        // Insertion-ordered, so the engine receives the new targets in rule order, each target
        // once.
        Set<BciTarget> added = new LinkedHashSet<BciTarget>();
        for (BciTarget[] group : rules)
        {
            for (BciTarget target : group)
            {
                // Null entries are skipped, and targets already present are neither logged again
                // nor passed to the engine.
                if (target != null && applyRule(target))
                {
                    added.add(target);
                }
            }
        }
        BciEngine e = engine;
        // When there is no engine yet, or the engine is not ready, the targets are only stored and
        // nothing is retransformed now.
        if (!added.isEmpty() && e != null && e.isReady())
        {
            e.applyChanges(added, Collections.<BciTarget>emptySet(), false);
        }
    }

    /**
     * Turns the method definitions, by interceptor name, into targets.
     */
    public void applyRuleConfig(Map<String, List<POJOMethodDefinition>> ruleConfig)
    {
        // A null map throws NullPointerException here, and getRuleConfig is documented as possibly
        // returning null.
        for (Map.Entry<String, List<POJOMethodDefinition>> entry : ruleConfig.entrySet())
        {
            // The key is resolved first to an interceptor class name and then to a class; when no
            // class is found, a warning is logged and only that entry's definitions are skipped.
            Class<? extends AMethodInterceptor> interceptorClass = MethodMatcherFactory.getInterceptorClass(
                InterceptorClassRegistryBoot.getInterceptorClassName(entry.getKey()));
            if (interceptorClass == null)
            {
                log.warn("no interceptor class " + entry.getKey());
                continue;
            }
            List<BciTarget[]> rules = new ArrayList<BciTarget[]>();
            for (POJOMethodDefinition definition : entry.getValue())
            {
                InterceptorConfig config = MethodMatcherFactory.createMatcher(definition, logger);
                // Each definition becomes its own group of one target, bound to the entry's
                // interceptor class.
                rules.add(new BciTarget[] { new BciTarget(config, interceptorClass) });
            }
            // Called once per entry, so each interceptor's new targets reach the engine in a
            // separate applyChanges call.
            addRules(interceptorClass, rules);
        }
    }

    /**
     * @return false if the target was there already
     */
    public boolean applyRule(BciTarget target)
    {
        // Set.add reports whether the target was new, so a duplicate writes no log line.
        if (!targets.add(target))
        {
            return false;
        }
        log.info("rule " + target);
        return true;
    }

    public void reapplyRule(BciTarget target)
    {
        // Removing and then adding replaces the stored element with this instance even when an
        // equal one was there, and it always logs; the engine is not notified, and a concurrent
        // reader may briefly miss the target.
        targets.remove(target);
        targets.add(target);
        log.info("rule " + target);
    }

    public void removeRule(BciTarget target)
    {
        // Logs only when something was actually removed; nothing is retransformed here.
        if (targets.remove(target))
        {
            log.info("removed rule " + target);
        }
    }

    public void removeTargets(Collection<BciTarget> removed)
    {
        for (BciTarget target : removed)
        {
            removeRule(target);
        }
    }

    /**
     * @return true if the class is not to be instrumented
     */
    public boolean isExcluded(String className, ClassLoader loader)
    {
        BciEngine e = engine;
        // Without an engine, no class is excluded.
        return e != null && e.isExcludedClassName(className);
    }

    /**
     * @param names the class names to instrument by name
     */
    public void setNameList(List<String> names)
    {
        // A null list clears the names; the names are copied into a new set, so later changes to
        // the caller's list do not reach it.
        nameList = names == null ? Collections.<String>emptySet() : new HashSet<String>(names);
    }

    /**
     * @return the names that were not in the list before
     */
    public String[] updateNameList(List<String> names)
    {
        // Reads the old set once, so the comparison and the replacement use one snapshot. For
        // example, with {A, B} before, names [B, C, C] return [C, C] and leave {B, C}; A is
        // dropped without being reported.
        Set<String> before = nameList;
        List<String> added = new ArrayList<String>();
        if (names != null)
        {
            for (String name : names)
            {
                if (!before.contains(name))
                {
                    added.add(name);
                }
            }
        }
        setNameList(names);
        return added.toArray(new String[added.size()]);
    }

    public void setDebug(boolean debug)
    {
        // The debug flag is held by the log adapter, not by this class.
        log.setDebug(debug);
    }

    public boolean isDebug()
    {
        return log.isDebugEnabled();
    }
}
