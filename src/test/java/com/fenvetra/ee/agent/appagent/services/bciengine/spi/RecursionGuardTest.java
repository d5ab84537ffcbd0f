/*
 * Tests the recursion guard against a real kernel with a registered engine, and tests that rule
 * decisions reach the reporter handed out by the probe registry, which is found through the boot
 * service provider. Both tests change process-wide state: the boot extension's agent and service
 * provider, and the service and reporter that ReportingBase keeps in static fields. The teardown
 * restores the provider and clears those fields, so the next test looks them up afresh.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.appagent.kernel.AgentKernel;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.spi.BootService;
import com.fenvetra.ee.agent.appagent.kernel.spi.BootServiceProvider;
import com.fenvetra.ee.agent.appagent.kernel.spi.JavaAgent;
import com.fenvetra.ee.agent.appagent.services.bciengine.BciEngine;
import com.fenvetra.ee.agent.util.LogStore;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class RecursionGuardTest
{
    /**
     * One target is shared, so every onLoad and onUnload below counts against the same
     * interceptor.
     */
    private static final BciTarget TARGET = new BciTarget(new ClassNameMatcher("a.B"), MatchInterceptor.class);

    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type, final String method, final Object value)
    {
        // The named method returns the given value, other boolean methods return false and
        // everything else returns null, so the stubbed interface's other methods must return
        // objects or booleans.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, m, args) -> m.getName().equals(method) ? value
                        : m.getReturnType() == boolean.class ? Boolean.FALSE : null);
    }

    /**
     * the rules look their service and its reporter up once per process: forget those of other tests
     */
    private static void forgetReportingService() throws Exception
    {
        // Both static caches are cleared through reflection; leaving either one would keep a
        // service or reporter from an earlier test.
        for (String field : new String[] {"service", "reporter"}) {
            Field f = ReportingBase.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /**
     * Read when JUnit creates the test instance, before the test body changes the provider.
     */
    private final BootServiceProvider previousProvider = JavaAgentBootExtension.getInstance().getBootServiceProvider();

    @AfterEach
    void restoreProvider() throws Exception
    {
        JavaAgentBootExtension.getInstance().setBootServiceProvider(previousProvider);
        forgetReportingService();
    }

    @Test
    void anInterceptorIsRejectedOnceItsCountReachesTheEnginesDepth() throws Exception
    {
        // the kernel hands out the monitor of the engine registered with it; the engine's default depth is 5.
        // onUnload counts, onLoad checks the count
        AgentKernel kernel = new AgentKernel(Files.createTempDirectory("guard").toString());
        JavaAgent previous = JavaAgentBootExtension.getInstance().getJavaAgent();
        // The kernel serves as both the agent and the service provider, so the guard's lookups
        // reach the engine registered below.
        JavaAgentBootExtension.getInstance().setJavaAgent(kernel);
        JavaAgentBootExtension.getInstance().setBootServiceProvider(kernel);
        try {
            BciEngine engine = new BciEngine();
            engine.setServiceContext(kernel);
            kernel.registerService(engine.getName(), engine);
            final RecursionGuard guard = new RecursionGuard();

            // Five load and unload rounds raise the count to the engine's depth of 5, so the sixth
            // onLoad is rejected.
            for (int i = 0; i < 5; i++) {
                guard.onLoad("a.B", null, TARGET);
                guard.onUnload("a.B", null, TARGET);
            }
            assertThrows(RecursionException.class, () -> guard.onLoad("a.B", null, TARGET));
        } finally {
            // The agent is restored here; the provider is restored by the teardown.
            JavaAgentBootExtension.getInstance().setJavaAgent(previous);
        }
    }

    @Test
    void ruleDecisionsAreWrittenToTheProbeRegistrysReporter() throws Exception
    {
        final List<String> lines = new ArrayList<String>();
        LogStore reporter = (LogStore) Proxy.newProxyInstance(LogStore.class.getClassLoader(),
                new Class<?>[] {LogStore.class}, (proxy, m, args) -> {
                    if (m.getName().equals("log")) {
                        lines.add((String) args[0]);
                    }
                    return null;
                });
        // Asking the registry for its reporter gives the recording logger; any other call returns
        // null or false.
        final ProbeRegistry registry = stub(ProbeRegistry.class, "getReporter", reporter);
        // The proxy implements both BciConfig and BootService so the provider can hand it out as a
        // service, and it turns reporting on.
        final BciConfig config = (BciConfig) Proxy.newProxyInstance(BciConfig.class.getClassLoader(),
                new Class<?>[] {BciConfig.class, BootService.class},
                (proxy, m, args) -> m.getName().equals("isReportingEnabled") ? Boolean.TRUE
                        : m.getName().equals("getProbeRegistry") ? registry
                        : m.getReturnType() == boolean.class ? Boolean.FALSE : null);
        // getService returns this config whatever is asked for.
        JavaAgentBootExtension.getInstance().setBootServiceProvider(stub(BootServiceProvider.class, "getService", config));
        // Cleared after the new provider is installed, so the next lookup goes through it.
        forgetReportingService();

        // Two evaluate calls, one on a plain rule and one on a negated rule, give the two
        // decisions counted below.
        new MatchAllRule().evaluate(new ClassContext(null, "a.B"));
        new NotMatcher(new MatchAllRule()).evaluate(new ClassContext(null, "a.B"));

        // the message format is a blank hidden string: one blank line per decision
        assertEquals(2, lines.size());
    }
}
