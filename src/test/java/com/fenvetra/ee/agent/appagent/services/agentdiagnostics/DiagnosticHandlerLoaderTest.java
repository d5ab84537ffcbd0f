/*
 * Installs a proxy boot service provider and checks that DiagnosticHandlerLoader.loadHandler asks
 * it for an error handler with the very logger it was given. loadHandler must return that handler.
 * The previous provider of the global extension is restored afterwards.
 */
package com.fenvetra.ee.agent.appagent.services.agentdiagnostics;

import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.spi.BootServiceProvider;
import com.fenvetra.ee.agent.util.ErrorHandlerAware;
import com.fenvetra.ee.agent.util.NoOpDiagnostics;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;

import static org.junit.jupiter.api.Assertions.assertSame;

class DiagnosticHandlerLoaderTest
{
    @Test
    void theLoggerGetsTheHandlerOfTheBootServiceProvider() throws Exception
    {
        final ErrorHandlerAware logger = (message, t, level) -> { };
        final SafeErrorHandler handler = new NoOpDiagnostics();
        BootServiceProvider previous = JavaAgentBootExtension.getInstance().getBootServiceProvider();
        // The proxy hands out the handler only when createErrorHandler is called with this same
        // logger instance. Any other call or argument yields null and fails the assertSame.
        JavaAgentBootExtension.getInstance().setBootServiceProvider((BootServiceProvider) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {BootServiceProvider.class},
                (p, m, args) -> m.getName().equals("createErrorHandler") && args[0] == logger ? handler : null));
        try
        {
            assertSame(handler, DiagnosticHandlerLoader.loadHandler(logger));
        }
        finally
        {
            JavaAgentBootExtension.getInstance().setBootServiceProvider(previous);
        }
    }
}
