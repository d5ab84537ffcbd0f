/*
 * Checks that each kind of class rule (exact name, implemented interface, superclass, class
 * annotation) accepts Impl and rejects a base or unrelated class, and that the pattern forms match
 * through their StringMatch. The last test works on bare class contexts to show negation, a name
 * set, and an OR over name-and-loader pairs.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import org.junit.jupiter.api.Test;

import static com.fenvetra.ee.agent.appagent.services.bciengine.spi.Fixtures.classMatches;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class InterceptorConfigTest
{
    private static final String IMPL = Fixtures.Impl.class.getName();

    @Test
    void classRulesOfEachConfigTakeTheirClassesOnly()
    {
        InterceptorConfig byName = new ClassNameMatcher(IMPL);
        assertTrue(classMatches(byName, Fixtures.Impl.class));
        // An exact-name rule takes the named class only, not its superclass.
        assertFalse(classMatches(byName, Fixtures.Base.class));

        // the interface is reached through LoudGreeter
        InterceptorConfig byInterface = new ImplementsMatcher(Fixtures.Greeter.class.getName());
        assertTrue(classMatches(byInterface, Fixtures.Impl.class));
        assertFalse(classMatches(byInterface, Fixtures.Other.class));

        InterceptorConfig bySuperclass = new InheritsMatcher(Fixtures.Base.class.getName());
        assertTrue(classMatches(bySuperclass, Fixtures.Impl.class));
        // A class does not count as inheriting from itself, so Base is rejected.
        assertFalse(classMatches(bySuperclass, Fixtures.Base.class));

        InterceptorConfig byAnnotation = new AnnotationMatcher(Fixtures.Marked.class.getName());
        assertTrue(classMatches(byAnnotation, Fixtures.Impl.class));
        assertFalse(classMatches(byAnnotation, Fixtures.Other.class));
    }

    @Test
    void patternConfigsMatchByTheirStringMatch()
    {
        // The match type is ENDSWITH: the nested class's binary name ends in "$Impl", while
        // Other's ends in "$Other".
        InterceptorConfig prefix = new ClassNameMatcher(new StringMatch(StringMatchType.ENDSWITH, "$Impl"));
        assertTrue(classMatches(prefix, Fixtures.Impl.class));
        assertFalse(classMatches(prefix, Fixtures.Other.class));

        // The regex finds LoudGreeter among Impl's interfaces; Base implements nothing.
        InterceptorConfig regex = new ImplementsMatcher(new StringMatch(StringMatchType.REGEX, ".*Loud.*"));
        assertTrue(classMatches(regex, Fixtures.Impl.class));
        assertFalse(classMatches(regex, Fixtures.Base.class));
    }

    @Test
    void classNameRulesNegateAndCombine()
    {
        // These contexts carry only a name, with no loader and no loaded class.
        ClassContext impl = new ClassContext(null, IMPL);
        ClassContext other = new ClassContext(null, Fixtures.Other.class.getName());
        ReportingMatcher isImpl = new ClassInternalNameRule(new StringMatch(StringMatchType.EQUALS, IMPL));

        assertTrue(new NotMatcher(isImpl).matches(other));
        assertFalse(new NotMatcher(isImpl).matches(impl));
        // The set matcher takes a name that equals any entry of its array.
        assertTrue(new StringSetMatcher(new String[] {"a", IMPL}).matches(impl));
        assertFalse(new StringSetMatcher(new String[] {"a"}).matches(impl));

        // This context has no name but a loaded class, so the pair rule below gets its name and
        // loader from the class.
        ClassContext loaded = new ClassContext(null, null);
        loaded.setClass(Fixtures.Impl.class);
        // The first pair's name "x" never matches; the second pairs Impl's name with the class
        // name of its loader.
        ClassFilter either = new OrRule(new PairMatchRule(new ClassDescriptor("x", null)),
                new PairMatchRule(new ClassDescriptor(IMPL, Fixtures.Impl.class.getClassLoader().getClass().getName())));
        assertTrue(either.accepts(loaded));
        // The name-only context has no loader to compare, so neither pair accepts it.
        assertFalse(either.accepts(impl));
        // The filter of a plain class-name config accepts by name alone, even with no loader.
        assertTrue(new ClassNameMatcher(IMPL).getClassFilter().accepts(impl));
    }
}
