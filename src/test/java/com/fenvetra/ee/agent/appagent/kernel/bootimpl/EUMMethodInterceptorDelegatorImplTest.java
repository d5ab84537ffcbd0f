/*
 * Registers recording injectors through the static EUMMethodInterceptorDelegatorBoot bridge. It
 * checks that header and footer injections are routed by the id that register returned, and that
 * an id with no injector is dropped. With no kernel delegator set, registration must yield null
 * and nothing may be injected. The AfterEach clears the static delegator so no test inherits
 * another's.
 */
package com.fenvetra.ee.agent.appagent.kernel.bootimpl;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.EUMMethodInterceptorDelegatorBoot;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class EUMMethodInterceptorDelegatorImplTest
{
    /** records each call as "header|footer target bytes content context" */
    private static class RecordingInjector implements EUMMethodInterceptorDelegatorBoot.Injector
    {
        final List<String> calls = new ArrayList<String>();

        public void injectHeader(Object target, byte[] bytes, String content, Object context)
        {
            // A call without a byte array shows null in its place. Bytes are turned back into text
            // with the platform charset, so ASCII content such as "abc" round-trips.
            calls.add("header " + target + " " + (bytes == null ? null : new String(bytes)) + " " + content + " " + context);
        }

        public void injectFooter(Object target, byte[] bytes, String content, Object context)
        {
            calls.add("footer " + target + " " + (bytes == null ? null : new String(bytes)) + " " + content + " " + context);
        }
    }

    @AfterEach
    void removeDelegator()
    {
        EUMMethodInterceptorDelegatorBoot.setDelegator(null);
    }

    @Test
    void dispatchesInjectionToTheInjectorRegisteredUnderTheId()
    {
        EUMMethodInterceptorDelegatorBoot.setDelegator(new EUMMethodInterceptorDelegatorImpl());
        RecordingInjector first = new RecordingInjector();
        RecordingInjector second = new RecordingInjector();
        // register returns Object, null when no delegator is set, so the id is unboxed through a
        // cast.
        int firstId = (Integer) EUMMethodInterceptorDelegatorBoot.register(first);
        int secondId = (Integer) EUMMethodInterceptorDelegatorBoot.register(second);
        assertNotEquals(firstId, secondId);

        // The four-argument header call passes no bytes, so the first injector records null for
        // them.
        EUMMethodInterceptorDelegatorBoot.safeParseAndInjectHeaderJS("page", "<head>", "ctx", firstId);
        EUMMethodInterceptorDelegatorBoot.safeParseAndInjectFooterJS("page", "abc".getBytes(), "</body>", "ctx", secondId);
        // secondId + 1 was never registered, so neither injector records anything; the exact lists
        // below confirm it.
        EUMMethodInterceptorDelegatorBoot.safeParseAndInjectFooterJS("page", "</body>", "ctx", secondId + 1);

        assertEquals(List.of("header page null <head> ctx"), first.calls);
        assertEquals(List.of("footer page abc </body> ctx"), second.calls);
    }

    @Test
    void withoutKernelDelegatorNothingIsRegisteredOrInjected()
    {
        // Set explicitly so the result does not depend on the order in which tests run.
        EUMMethodInterceptorDelegatorBoot.setDelegator(null);
        RecordingInjector injector = new RecordingInjector();
        // No delegator means no id, and the injector is not kept anywhere.
        assertNull(EUMMethodInterceptorDelegatorBoot.register(injector));
        EUMMethodInterceptorDelegatorBoot.safeParseAndInjectHeaderJS("page", "<head>", "ctx", 1);
        assertEquals(List.of(), injector.calls);
    }
}
