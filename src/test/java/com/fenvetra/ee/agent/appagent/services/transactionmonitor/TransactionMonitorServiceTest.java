/*
 * Checks how TransactionMonitorService brings its per-definition matches in line with the rule
 * registry when definitions are rescanned. Each test starts the service on dynamic proxies. The
 * boot provider reports registration through the registered flag, the registry lists only KEPT,
 * and every other registry or engine call is appended to calls. The service is seeded with earlier
 * matches for GONE and KEPT, so a rescan is expected to remove GONE's match and reapply KEPT's.
 * The store's saveConfigFile opens batchDone, which tests await before asserting and teardown
 * awaits before disabling the service.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.spi.BootServiceProvider;
import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigurationChannel;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciConfig;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciTarget;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassNameMatcher;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MatchInterceptor;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.RuleSet;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.lang.instrument.Instrumentation;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TransactionMonitorServiceTest
{
    /** a definition the registry no longer holds, and one it still holds */
    private static final BciTarget GONE = new BciTarget(new ClassNameMatcher("x.Gone"), MatchInterceptor.class);
    private static final BciTarget KEPT = new BciTarget(new ClassNameMatcher("x.Kept"), MatchInterceptor.class);
    /** the per-class targets an earlier rescan made for them */
    private static final BciTarget GONE_MATCH = new BciTarget(new ClassNameMatcher("x.Gone", new String[] {"run"}), MatchInterceptor.class);
    private static final BciTarget KEPT_MATCH = new BciTarget(new ClassNameMatcher("x.Kept", new String[] {"run"}), MatchInterceptor.class);

    /**
     * Thread-safe because the tests wait on a latch for the rescan, so calls may be recorded off
     * the test thread; registry calls show their first argument, engine calls their whole argument
     * list.
     */
    private final List<String> calls = new CopyOnWriteArrayList<String>();
    /**
     * Opened once by saveConfigFile; a test that never causes a save opens it itself, or teardown
     * would wait the full 60 seconds.
     */
    private final CountDownLatch batchDone = new CountDownLatch(1);
    /**
     * Read through the registration channel at every call, so a test can clear it after the
     * service has started.
     */
    private volatile boolean registered = true;
    private TransactionMonitorService service;
    /**
     * Taken when JUnit creates the instance for a test, before startService installs the proxy
     * provider, and put back in stopService.
     */
    private final BootServiceProvider previous = JavaAgentBootExtension.getInstance().getBootServiceProvider();

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler handler)
    {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
    }

    @BeforeEach
    void startService()
    {
        final IConfigurationChannel registration = () -> registered;
        // Boolean methods answer false because a proxy returning null for a primitive return type
        // throws a NullPointerException; other methods besides getRegistration answer null.
        JavaAgentBootExtension.getInstance().setBootServiceProvider(proxy(BootServiceProvider.class,
                (p, m, args) -> m.getName().equals("getRegistration") ? registration
                        : m.getReturnType() == boolean.class ? Boolean.FALSE : null));
        // With getTargets holding only KEPT, GONE is the definition the rescan finds removed.
        final RuleSet registry = proxy(RuleSet.class, (p, m, args) -> {
            if (m.getName().equals("getTargets")) {
                return Collections.singleton(KEPT);
            }
            calls.add(m.getName() + " " + args[0]);
            return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
        });
        BciConfig engine = proxy(BciConfig.class, (p, m, args) -> {
            if (m.getName().equals("getRuleRegistry")) {
                return registry;
            }
            if (m.getName().equals("isActive")) {
                return Boolean.TRUE;
            }
            // Arrays.asList prints the arguments as a bracketed list, the shape the applyChanges
            // assertion spells out: two lists and a boolean.
            calls.add(m.getName() + " " + Arrays.asList(args));
            return null;
        });
        Instrumentation instrumentation = proxy(Instrumentation.class,
                (p, m, args) -> new Class<?>[] {String.class, TransactionMonitorServiceTest.class});
        MonitorConfigStore store = new MonitorConfigStore()
        {
            public void saveConfigFile()
            {
                batchDone.countDown();
            }
        };
        service = new TransactionMonitorService(instrumentation, engine, store);
        // Keyed by definition, then by class name, to the targets made for that class, as an
        // earlier rescan would have left them.
        service.matchesByDefinition.put(GONE, matches("x.Gone", GONE_MATCH));
        service.matchesByDefinition.put(KEPT, matches("x.Kept", KEPT_MATCH));
        service.start(null);
    }

    private static Map<String, Set<BciTarget>> matches(String className, BciTarget target)
    {
        Map<String, Set<BciTarget>> byClass = new HashMap<String, Set<BciTarget>>();
        byClass.put(className, Collections.singleton(target));
        return byClass;
    }

    @AfterEach
    void stopService() throws Exception
    {
        batchDone.await(60, TimeUnit.SECONDS);
        service.setEnabled(false);
        JavaAgentBootExtension.getInstance().setBootServiceProvider(previous);
    }

    private List<String> callsOf(String method)
    {
        // The trailing space keeps a method whose name merely starts with the given one out of the
        // result.
        return calls.stream().filter(c -> c.startsWith(method + " ")).collect(Collectors.toList());
    }

    @Test
    void rescanDropsTheMatchesOfARemovedDefinitionAndSyncsTheRest() throws Exception
    {
        service.refreshDefinitions();
        assertTrue(batchDone.await(60, TimeUnit.SECONDS));

        // Expected order: GONE's target removed, KEPT's reapplied, then one applyChanges carrying
        // KEPT's target, an empty list and false.
        assertEquals(Arrays.asList("removeTargets [" + GONE_MATCH + "]", "reapplyRule " + KEPT_MATCH,
                "applyChanges [[" + KEPT_MATCH + "], [], false]"), calls);
        assertEquals(Collections.singleton(KEPT), service.matchesByDefinition.keySet());
    }

    @Test
    void noRescanUntilTheControllerHasTheAgentRegistered()
    {
        registered = false;
        service.refreshDefinitions();
        assertEquals(Collections.emptyList(), calls);
        batchDone.countDown();
    }

    @Test
    void aChangedPropertyValueForcesARescanEvenWhenDisabled() throws Exception
    {
        service.setEnabled(false);
        service.refreshDefinitions();
        assertEquals(Collections.emptyList(), calls);

        // the property keys are hidden and blank
        service.servicePropertyChanged("", "", "rescan-1");
        assertTrue(batchDone.await(60, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("removeTargets [" + GONE_MATCH + "]"), callsOf("removeTargets"));
    }
}
