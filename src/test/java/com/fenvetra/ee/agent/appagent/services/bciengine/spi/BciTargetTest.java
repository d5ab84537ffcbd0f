/*
 * Checks that a BciTarget pairs an interceptor config, here a class-name rule plus a method
 * StringMatch, with an interceptor class, and that targets compare by value so duplicates collapse
 * in a hash set. The second test builds targets for a rescanned class from a found target's method
 * matcher, interceptor, settings and options, and expects two such builds to be equal.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BciTargetTest
{
    /**
     * This empty subclass differs only by its class, which shows that the interceptor class is
     * part of equality.
     */
    static class OtherInterceptor extends MatchInterceptor
    {
    }

    /**
     * Every target built here matches Fixtures.Impl by name; only the method name and the
     * interceptor class vary.
     */
    private static BciTarget target(String method, Class<? extends MatchInterceptor> interceptor)
    {
        return new BciTarget(new ClassNameMatcher(Fixtures.Impl.class.getName(),
                new StringMatch(StringMatchType.EQUALS, method)), interceptor);
    }

    @Test
    void targetBindsAConfigToAnInterceptorAndComparesByValue() throws Exception
    {
        BciTarget target = target("greet", MatchInterceptor.class);
        assertTrue(Fixtures.classMatches(target.getConfig(), Fixtures.Impl.class));
        assertTrue(Fixtures.methodMatches(target.getConfig(), Fixtures.Impl.class, "greet", String.class));
        // helper is a public method inherited from Base, and an EQUALS "greet" rule rejects it by
        // name.
        assertFalse(Fixtures.methodMatches(target.getConfig(), Fixtures.Impl.class, "helper"));
        assertEquals(MatchInterceptor.class, target.getInterceptorClass());

        BciTarget same = target("greet", MatchInterceptor.class);
        assertEquals(target, same);
        assertEquals(target.hashCode(), same.hashCode());
        assertNotEquals(target, target("helper", MatchInterceptor.class));
        assertNotEquals(target, target("greet", OtherInterceptor.class));

        // target and same are equal, so the set keeps only the greet target and the helper target.
        Set<BciTarget> pending = new HashSet<BciTarget>(Arrays.asList(target, same, target("helper", MatchInterceptor.class)));
        assertEquals(2, pending.size());
    }

    @Test
    void targetOfARescannedClassEqualsOneBuiltAgain()
    {
        BciTarget found = target("greet", MatchInterceptor.class);
        // the transaction monitor builds a target per matched class from the found one's method rule
        BciTarget first = new BciTarget(new ClassNameMatcher("a.B", found.getConfig().getMethodMatcher()),
                found.getInterceptorClass(), found.getSettings(), found.getOptions());
        BciTarget second = new BciTarget(new ClassNameMatcher("a.B", found.getConfig().getMethodMatcher()),
                found.getInterceptorClass(), found.getSettings(), found.getOptions());
        assertEquals(first, second);
        assertEquals(first.hashCode(), second.hashCode());
        // Changing only the class name to "a.C" makes the targets unequal; this one also uses the
        // two-argument constructor.
        assertNotEquals(first, new BciTarget(new ClassNameMatcher("a.C", found.getConfig().getMethodMatcher()),
                found.getInterceptorClass()));
    }
}
