package com.fenvetra.ee.agent.appagent.services.agentdiagnostics;

import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.spi.BootServiceProvider;
import com.fenvetra.ee.agent.util.ErrorHandlerAware;
import com.fenvetra.ee.agent.util.NoOpDiagnostics;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

class DiagnosticHandlerLoaderTest
{
    private final ErrorHandlerAware logger = (message, t, level) -> { };

    @AfterEach
    void clearProvider()
    {
        JavaAgentBootExtension.getInstance().setBootServiceProvider(null);
    }

    @Test
    void theProvidersHandlerElseTheHandlerClassWhoseHiddenNameIsBlank()
    {
        final SafeErrorHandler handler = new NoOpDiagnostics();
        JavaAgentBootExtension.getInstance().setBootServiceProvider((BootServiceProvider) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {BootServiceProvider.class},
                (p, m, args) -> m.getName().equals("createErrorHandler") && args[0] == logger ? handler : null));
        assertSame(handler, assertDoesNotThrow(() -> DiagnosticHandlerLoader.loadHandler(logger)));

        // no provider: the fallback loads the class of the hidden, blank name, which does not exist
        JavaAgentBootExtension.getInstance().setBootServiceProvider(null);
        assertThrows(ClassNotFoundException.class, () -> DiagnosticHandlerLoader.loadHandler(logger));
    }
}
