/*
 * Checks that MethodMatcherFactory turns either a POJO method definition, or a match type plus a
 * list of rule definitions, into an InterceptorConfig. That config matches classes by name,
 * interface, superclass or annotation, and matches methods by name and exact parameter types. The
 * Fixtures helpers ask the config whether a class, or a method with given parameter types,
 * matches.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.Fixtures;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InterceptorConfig;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.RuleDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJOMethodDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;
import org.apache.log4j.Logger;
import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static com.fenvetra.ee.agent.appagent.services.bciengine.spi.Fixtures.classMatches;
import static com.fenvetra.ee.agent.appagent.services.bciengine.spi.Fixtures.methodMatches;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MethodMatcherFactoryTest
{
    private static final Logger LOG = Logger.getLogger(MethodMatcherFactoryTest.class);

    /**
     * Every definition built here names greet with one java.lang.String parameter, so only the
     * match type and the class vary.
     */
    private static InterceptorConfig create(POJOMatchType type, Class<?> c)
    {
        return MethodMatcherFactory.createMatcher(
                new POJOMethodDefinition(type, c.getName(), "greet", "java.lang.String"), LOG);
    }

    @Test
    void definitionGivesTheMatcherOfItsMatchType() throws Exception
    {
        InterceptorConfig byClass = create(POJOMatchType.MATCHES_CLASS, Fixtures.Impl.class);
        assertTrue(classMatches(byClass, Fixtures.Impl.class));
        assertFalse(classMatches(byClass, Fixtures.Other.class));
        assertTrue(methodMatches(byClass, Fixtures.Impl.class, "greet", String.class));
        // Parameters must match in full: greet(String, int) is not greet(String).
        assertFalse(methodMatches(byClass, Fixtures.Impl.class, "greet", String.class, int.class));

        InterceptorConfig byInterface = create(POJOMatchType.IMPLEMENTS_INTERFACE, Fixtures.Greeter.class);
        assertTrue(classMatches(byInterface, Fixtures.Impl.class));
        assertFalse(classMatches(byInterface, Fixtures.Other.class));

        InterceptorConfig bySuperclass = create(POJOMatchType.INHERITS_FROM_CLASS, Fixtures.Base.class);
        assertTrue(classMatches(bySuperclass, Fixtures.Impl.class));
        assertFalse(classMatches(bySuperclass, Fixtures.Other.class));

        InterceptorConfig byAnnotation = create(POJOMatchType.HAS_CLASS_ANNOTATION, Fixtures.Marked.class);
        assertTrue(classMatches(byAnnotation, Fixtures.Impl.class));
        assertTrue(methodMatches(byAnnotation, Fixtures.Impl.class, "greet", String.class));
        // helper is not named by the definition, so it fails even on a matching class.
        assertFalse(methodMatches(byAnnotation, Fixtures.Impl.class, "helper"));
    }

    @Test
    void methodListGivesOneMatcherForAllItsMethods() throws Exception
    {
        // One config covers both entries: helper with no parameters, and greet(String, int).
        InterceptorConfig config = MethodMatcherFactory.createMatcher(POJOMatchType.IMPLEMENTS_INTERFACE,
                Fixtures.Greeter.class.getName(), Arrays.asList(
                        new RuleDefinition("helper", new String[0]),
                        new RuleDefinition("greet",
                                new String[] {"java.lang.String", "int"})));
        assertTrue(methodMatches(config, Fixtures.Impl.class, "helper"));
        assertTrue(methodMatches(config, Fixtures.Impl.class, "greet", String.class, int.class));
        // Each entry keeps its own parameter list, so greet(String) alone does not match.
        assertFalse(methodMatches(config, Fixtures.Impl.class, "greet", String.class));
    }
}
