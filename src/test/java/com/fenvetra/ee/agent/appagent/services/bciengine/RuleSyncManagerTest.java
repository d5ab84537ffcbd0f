/*
 * Tests RuleSyncManager against proxies of the engine. The RuleSet proxy logs each call as its
 * method name and first argument; the BciConfig proxy hands out that registry and logs every other
 * call with all its arguments. A round is a series of addRule calls closed by sync, which compares
 * the round with the previous one. sync applies new targets, removes dropped ones, reports both in
 * one applyChanges call and returns whether anything changed. In these tests, commitPending is
 * called between rounds, before the next round's addRule calls.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.spi.BootServiceProvider;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciConfig;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciTarget;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassNameMatcher;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MatchInterceptor;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.RuleSet;
import org.apache.log4j.Logger;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RuleSyncManagerTest
{
    private static final BciTarget A = new BciTarget(new ClassNameMatcher("a.A"), MatchInterceptor.class);
    private static final BciTarget B = new BciTarget(new ClassNameMatcher("b.B"), MatchInterceptor.class);

    /** the calls the engine got, each as its method name and arguments */
    private final List<String> calls = new ArrayList<String>();

    /**
     * The target the registry rejects by throwing; it stays null, so nothing is refused, unless a
     * test sets it.
     */
    private BciTarget refused;

    /**
     * the engine's side: its rule registry, and applyChanges
     */
    private BciConfig engine()
    {
        final RuleSet registry = (RuleSet) Proxy.newProxyInstance(RuleSet.class.getClassLoader(),
                new Class<?>[] {RuleSet.class}, (proxy, m, args) -> {
                    // The check comes before the call is logged, so a refused target leaves no
                    // trace in calls.
                    if (args[0] == refused) {
                        throw new IllegalArgumentException("refused " + args[0]);
                    }
                    calls.add(m.getName() + " " + args[0]);
                    // Boolean registry methods answer true, so every applied or removed target
                    // counts as accepted.
                    return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        return (BciConfig) Proxy.newProxyInstance(BciConfig.class.getClassLoader(), new Class<?>[] {BciConfig.class},
                (proxy, m, args) -> {
                    if (m.getName().equals("getRuleRegistry")) {
                        return registry;
                    }
                    calls.add(m.getName() + " " + Arrays.asList(args));
                    return null;
                });
    }

    private RuleSyncManager manager(boolean force)
    {
        // The empty braces make an anonymous subclass of RuleSyncManager; force is passed straight
        // through.
        return new RuleSyncManager(Logger.getLogger(RuleSyncManagerTest.class), engine(), force)
        {
        };
    }

    /**
     * Read when the test instance is created, before any test replaces the provider, and restored
     * after each test.
     */
    private final BootServiceProvider previous = JavaAgentBootExtension.getInstance().getBootServiceProvider();

    @AfterEach
    void restoreProvider()
    {
        JavaAgentBootExtension.getInstance().setBootServiceProvider(previous);
    }

    @Test
    void newTargetsAreAppliedAndDroppedOnesRemovedInOneChange() throws Exception
    {
        RuleSyncManager manager = manager(false);
        manager.addRule(A);
        manager.addRule(B);
        assertTrue(manager.sync());
        // The two applyRule calls are compared as a set because their order is not fixed;
        // applyChanges then lists the added targets, the removed targets and the false flag.
        assertEquals(new HashSet<String>(Arrays.asList("applyRule " + A, "applyRule " + B)),
                new HashSet<String>(calls.subList(0, 2)));
        assertEquals(Arrays.asList("applyChanges [" + new HashSet<BciTarget>(Arrays.asList(A, B)) + ", [], false]"),
                calls.subList(2, calls.size()));

        // the next round finds A again but not B
        calls.clear();
        manager.commitPending();
        manager.addRule(A);
        assertTrue(manager.sync());
        // B was in the previous round but not in this one, so it alone is removed and reported as
        // removed.
        assertEquals(Arrays.asList("removeRule " + B, "applyChanges [[], [" + B + "], false]"), calls);

        // nothing changed
        calls.clear();
        manager.commitPending();
        manager.addRule(A);
        // The same single target as the previous round gives no calls and false.
        assertFalse(manager.sync());
        assertEquals(Collections.emptyList(), calls);
    }

    @Test
    void retransformOnChangeReappliesNewTargets() throws Exception
    {
        RuleSyncManager manager = manager(true);
        manager.setRetransformOnChange(true);
        manager.addRule(A);
        assertTrue(manager.sync());
        // With retransform on change, the new target goes through reapplyRule instead of
        // applyRule, and the flag in applyChanges is true.
        assertEquals(Arrays.asList("reapplyRule " + A, "applyChanges [[" + A + "], [], true]"), calls);
    }

    @Test
    void aTargetTheRegistryRefusesIsNotPassedOn() throws Exception
    {
        RuleSyncManager manager = manager(false);
        refused = A;
        manager.addRule(A);
        // The refused target neither reaches calls nor leads to an applyChanges call, and sync
        // reports no change.
        assertFalse(manager.sync());
        assertEquals(Collections.emptyList(), calls);
    }

    @Test
    void nothingIsSyncedInPremainUnlessForced() throws Exception
    {
        // Every boolean method of this provider answers true; under it, a manager that is not
        // forced passes nothing to the engine.
        JavaAgentBootExtension.getInstance().setBootServiceProvider((BootServiceProvider) Proxy.newProxyInstance(
                BootServiceProvider.class.getClassLoader(), new Class<?>[] {BootServiceProvider.class},
                (proxy, m, args) -> m.getReturnType() == boolean.class ? Boolean.TRUE : null));
        RuleSyncManager manager = manager(false);
        manager.addRule(A);
        manager.commitPending();
        assertFalse(manager.sync());
        assertEquals(Collections.emptyList(), calls);
        // The rule is still held by the manager, only not passed on to the engine.
        assertEquals(1, manager.ruleCount());

        RuleSyncManager forced = manager(true);
        forced.addRule(A);
        assertTrue(forced.sync());
        // A forced manager syncs anyway, and its applyChanges call carries true.
        assertEquals(Arrays.asList("applyRule " + A, "applyChanges [[" + A + "], [], true]"), calls);
    }
}
