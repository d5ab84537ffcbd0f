/*
 * Builds a DiagnosticsConfigurator over proxy stubs for the engine and the agent paths and
 * schedules its refresh. It then drives, by hand, the DiagnosticsInterceptor registered under its
 * fixed id: one call is started and ended, refresh writes it to the calls file in the logs
 * directory, and shutdown clears the scheduled state. isScheduled and getLogsDir are static, so
 * the test reads them from the class.
 */
package com.fenvetra.ee.agent.appagent.services.agentdiagnostics;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.FastInterceptorClassRegistryBoot;
import com.fenvetra.ee.agent.appagent.kernel.spi.AgentContext;
import com.fenvetra.ee.agent.appagent.kernel.spi.AgentPathProvider;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciConfig;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.RuleSet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DiagnosticsConfiguratorTest
{
    @TempDir
    File rootDir;

    private <T> T proxy(Class<T> type, InvocationHandler handler)
    {
        return type.cast(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {type}, handler));
    }

    @Test
    void whileScheduledTheInterceptorNotesCallsAndItsRefreshWritesThem() throws Exception
    {
        // Answers true to every boolean method, so each rule the configurator adds is accepted.
        final RuleSet registry = proxy(RuleSet.class, (p, m, args) -> m.getReturnType() == boolean.class ? Boolean.TRUE : null);
        BciConfig engine = proxy(BciConfig.class, (p, m, args) -> m.getName().equals("getRuleRegistry") ? registry : null);
        // The logs directory lies under the temporary root, and the calls file is looked for there
        // through getLogsDir.
        final AgentContext context = proxy(AgentContext.class,
                (p, m, args) -> m.getName().equals("getLogsDir") ? new File(rootDir, "logs").getPath() : null);
        AgentPathProvider paths = proxy(AgentPathProvider.class, (p, m, args) -> m.getName().equals("getRootDirectory")
                ? rootDir.getPath() : m.getName().equals("getAgentContext") ? context : null);

        DiagnosticsConfigurator configurator = new DiagnosticsConfigurator(engine, paths);
        configurator.scheduleRefresh();
        assertTrue(DiagnosticsConfigurator.isScheduled());

        // The interceptor is fetched from the static fast-interceptor registry by its id, so
        // scheduling must have bound it there first.
        DiagnosticsInterceptor interceptor = (DiagnosticsInterceptor) FastInterceptorClassRegistryBoot
                .getFastInterceptorInstance(DiagnosticsInterceptor.INTERCEPTOR_ID);
        interceptor.methodStart(null, "a.B", "call", new Object[0], DiagnosticsInterceptor.INTERCEPTOR_ID, null);
        interceptor.methodEnd(null, "a.B", "call", new Object[0], null, null, DiagnosticsInterceptor.INTERCEPTOR_ID, null);
        interceptor.refresh();
        File calls = new File(DiagnosticsConfigurator.getLogsDir(), DiagnosticsInterceptor.CALLS_FILE);
        // The call is written as its class and method joined by a dot.
        assertTrue(new String(Files.readAllBytes(calls.toPath()), "UTF-8").contains("a.B.call"));

        configurator.shutdown();
        // Shutdown resets the static scheduled flag, so later tests start unscheduled.
        assertFalse(DiagnosticsConfigurator.isScheduled());
    }
}
