/*
 * Tests ClassBrowser using only proxies: a BciConfig whose getInstrumentation returns an
 * Instrumentation that reports a fixed list of loaded classes. One test registers a target for
 * Base.call in InstrumentedClassIndex, then reads back the browsed methods and the class header.
 * The other test looks up interfaces and annotations by name prefix. The index is static, so each
 * test's entries are cleared after it.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciConfig;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciTarget;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassNameMatcher;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MatchInterceptor;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.controller.api.dto.transientoperations.MethodBrowseInfo;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ClassBrowserTest
{
    /**
     * Binary names of the nested types start with this, so only Api, Mark, Base and Sample can
     * match it; String, also reported as loaded, cannot.
     */
    private static final String PREFIX = ClassBrowserTest.class.getName() + "$";

    interface Api
    {
        String call(int a, String b);
    }

    @Retention(RetentionPolicy.RUNTIME)
    @interface Mark
    {
    }

    @Mark
    static class Base implements Api
    {
        public String call(int a, String b)
        {
            return b + a;
        }
    }

    static final class Sample extends Base
    {
        private static synchronized void quiet()
        {
        }
    }

    /**
     * the browser over an engine whose instrumentation has loaded the test's classes
     */
    private static ClassBrowser browser()
    {
        // Every getAllLoadedClasses call gets its own copy of this array, and every other
        // Instrumentation method answers null.
        final Class<?>[] loaded = { Api.class, Mark.class, Base.class, Sample.class, String.class };
        final Instrumentation instrumentation = (Instrumentation) Proxy.newProxyInstance(
                Instrumentation.class.getClassLoader(), new Class<?>[] {Instrumentation.class},
                (proxy, m, args) -> m.getName().equals("getAllLoadedClasses") ? loaded.clone() : null);
        BciConfig config = (BciConfig) Proxy.newProxyInstance(BciConfig.class.getClassLoader(),
                new Class<?>[] {BciConfig.class},
                (proxy, m, args) -> m.getName().equals("getInstrumentation") ? instrumentation : null);
        return new ClassBrowser(config);
    }

    @AfterEach
    void forgetWovenClasses()
    {
        // Resets Base to no targets so that a later test does not see call as woven.
        InstrumentedClassIndex.setInstrumentationTargets(Base.class.getName(), Collections.<BciTarget>emptySet());
    }

    @Test
    void browsesTheMethodsOfALoadedClassWithTheWovenOnesMarked()
    {
        BciTarget target = new BciTarget(new ClassNameMatcher(Base.class.getName(), new String[] {"call"}),
                MatchInterceptor.class);
        InstrumentedClassIndex.setInstrumentationTargets(Base.class.getName(), Collections.singleton(target));
        ClassBrowser browser = browser();

        MethodBrowseInfo[] methods = browser.browseMethods(Base.class.getName()).getMethodsInfo();
        // Only methods that Base itself declares are listed, and there is one: its parameters come
        // in declaration order by full type name, but the return type by simple name.
        assertEquals(1, methods.length);
        MethodBrowseInfo call = methods[0];
        assertEquals("call", call.getName());
        assertEquals(2, call.getParamLength());
        assertArrayEquals(new String[] {"int", "java.lang.String"}, call.getParams());
        assertEquals("String", call.getReturnType());
        assertTrue(call.isPublicMethod());
        assertTrue(call.isInstrumented());
        assertEquals(MatchInterceptor.class.getName(), call.getInterceptorDescription());

        // quiet is Sample's only declared method; a method without parameters has null params
        // rather than an empty array, and an unknown class gives null methodsInfo.
        MethodBrowseInfo quiet = browser.browseMethods(Sample.class.getName()).getMethodsInfo()[0];
        assertTrue(quiet.isPrivateMethod() && quiet.isStaticMethod() && quiet.isSynchronizedMethod());
        assertFalse(quiet.isInstrumented());
        assertNull(quiet.getParams());
        assertNull(browser.browseMethods("no.such.Class").getMethodsInfo());

        // the header names the class, its superclass chain and its interfaces
        String header = browser.methodsByClassName(Sample.class.getName()).keySet().iterator().next();
        assertTrue(header.startsWith(Sample.class.getName() + "\t"), header);
        assertTrue(header.contains("\t" + Base.class.getName()), header);
        // Api reaches Sample's header even though only Base declares it.
        assertTrue(header.endsWith("[" + Api.class.getName() + "]"), header);
    }

    @Test
    void findsInterfacesAndAnnotationsByPrefix()
    {
        ClassBrowser browser = browser();

        // an annotation type is an interface too
        assertEquals(new HashSet<String>(Arrays.asList(Api.class.getName(), Mark.class.getName())),
                browser.findInterfacesByPrefix(PREFIX, null));
        assertEquals(Collections.singleton(Mark.class.getName()), browser.findAnnotationsByPrefix(PREFIX, null));
        // The extra match is applied to the names found, so ENDSWITH "Api" drops Mark and leaves
        // no annotation.
        assertTrue(browser.findAnnotationsByPrefix(PREFIX, new StringMatch(StringMatchType.ENDSWITH, "Api")).isEmpty());
        assertTrue(browser.findInterfacesByPrefix("", null).isEmpty());
    }
}
