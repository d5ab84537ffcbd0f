/*
 * Gives the delegator a logger whose two warn overloads both throw. It checks that safeWarn and
 * safeError absorb that exception instead of passing it to their caller.
 */
package com.fenvetra.ee.agent.appagent.kernel.bootimpl;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.IAgentBootLogger;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

class BaseMethodInterceptorDelegatorImplTest
{
    @Test
    void aFailingLoggerDoesNotReachTheCallerOfTheSafeMethods()
    {
        BaseMethodInterceptorDelegatorImpl delegator = new BaseMethodInterceptorDelegatorImpl();
        delegator.setLogger(new IAgentBootLogger()
        {
            public void warn(String message)
            {
                throw new IllegalStateException("appender closed");
            }

            public void warn(String message, Throwable throwable)
            {
                throw new IllegalStateException("appender closed");
            }
        });
        // safeWarn with a message and a throwable, and safeError with only a throwable, each reach
        // a throwing logger; both must still return normally.
        assertDoesNotThrow(() -> delegator.safeWarn("warning", new RuntimeException()));
        assertDoesNotThrow(() -> delegator.safeError(new RuntimeException()));
    }
}
