/*
 * Drives the static boot-side bridge with a real kernel delegator and an interceptor that throws
 * from methodStart. It checks that calls reach the interceptor bound under an id, that its
 * exception becomes one logged warning instead of reaching the caller, and that unknown ids and
 * calls after disable are ignored. The static delegator is cleared afterwards so other tests see
 * none.
 */
package com.fenvetra.ee.agent.appagent.entrypoint.bciengine;

import com.fenvetra.ee.agent.appagent.kernel.bootimpl.BaseMethodInterceptorDelegatorImpl;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class BaseMethodInterceptorDelegatorBootTest
{
    public static class Failing extends AMethodInterceptor
    {
        /**
         * Static so the calls can be seen whichever Failing instance the registry keeps; the
         * registry keeps only one per class.
         */
        static final List<String> seen = new ArrayList<String>();

        public void methodStart(Object target, String className, String methodName, Object[] args, int id, Object extra)
        {
            seen.add(methodName);
            // Thrown after recording, so the test sees both that the call arrived and that its
            // fault was contained.
            throw new IllegalStateException("interceptor fault");
        }

        public void methodEnd(Object target, String className, String methodName, Object[] args, Throwable thrown,
            Object returnValue, int id, Object extra)
        {
            seen.add(methodName + "=" + returnValue);
        }
    }

    @Test
    void bridgeHandsOnToBoundInterceptorContainsItsFaultsAndStopsWhenDisabled()
    {
        List<String> errors = new ArrayList<String>();
        BaseMethodInterceptorDelegatorImpl delegator = new BaseMethodInterceptorDelegatorImpl();
        // Both overloads record only the message, so the expected text is whatever the delegator
        // passes as its message.
        delegator.setLogger(new IAgentBootLogger()
        {
            public void warn(String message)
            {
                errors.add(message);
            }

            public void warn(String message, Throwable throwable)
            {
                errors.add(message);
            }
        });
        BaseMethodInterceptorDelegatorBoot.setDelegator(delegator);
        try
        {
            int id = FastInterceptorClassRegistryBoot.bindFastInterceptorInstance(new Failing());
            assertEquals(id, FastInterceptorClassRegistryBoot.bindFastInterceptorInstance(new Failing()), "one instance per class");

            BaseMethodInterceptorDelegatorBoot.methodStart(id, null, "C", "m", new Object[0]);
            // The return value 7 reaches methodEnd, giving the entry "m=7". methodEnd does not
            // throw, so only one warning is expected.
            BaseMethodInterceptorDelegatorBoot.methodEnd(id, null, "C", "m", new Object[0], null, 7);
            // id + 1 has no bound interceptor: it adds nothing to seen and no warning to errors.
            BaseMethodInterceptorDelegatorBoot.methodStart(id + 1, null, "C", "unbound", new Object[0]);
            BaseMethodInterceptorDelegatorBoot.disable();
            BaseMethodInterceptorDelegatorBoot.methodStart(id, null, "C", "disabled", new Object[0]);
        }
        finally
        {
            // The delegator is static and would otherwise stay set for later tests.
            BaseMethodInterceptorDelegatorBoot.setDelegator(null);
        }

        assertEquals(List.of("m", "m=7"), Failing.seen);
        // The single warning is the exception's toString(): class name, a colon, then the message.
        assertEquals(List.of("java.lang.IllegalStateException: interceptor fault"), errors);
    }
}
