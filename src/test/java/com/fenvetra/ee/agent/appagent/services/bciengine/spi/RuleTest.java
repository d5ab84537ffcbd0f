/*
 * Exercises the rule types: class-name rules checked against a MethodContext, method rules checked
 * against reflected methods, equality and hashing of combined rules whatever the operand order,
 * and an argument rule evaluated against a call's parameter types. CC names a class "c" that none
 * of the rules match, so every result comes from the class in the MethodContext.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.spi.BootServiceProvider;
import com.fenvetra.ee.agent.appagent.services.bciengine.ClassInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Type;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RuleTest
{
    private static final ClassContext CC = new ClassContext(null, "c");

    private static MethodContext context(Class<?> c)
    {
        return new MethodContext(c, (ClassInfo) null, null);
    }

    private static MethodInfo method(String name, Class<?>... args) throws NoSuchMethodException
    {
        return new MethodInfo(Fixtures.Impl.class.getMethod(name, args));
    }

    @Test
    void nameRulesLookAtTheClassOrItsSupertypes()
    {
        MethodContext impl = context(Fixtures.Impl.class);
        MethodContext other = context(Fixtures.Other.class);
        String name = Fixtures.Impl.class.getName();

        assertTrue(new ExactNameRule(name).matches(CC, impl));
        assertFalse(new ExactNameRule(name).matches(CC, other));
        // Nested classes are named Fixtures$..., so Other's name starts with the name of Fixtures.
        assertTrue(new NamePrefixRule(Fixtures.class.getName()).matches(CC, other));
        assertFalse(new NamePrefixRule("java.").matches(CC, other));

        StringMatch greeter = new StringMatch(StringMatchType.EQUALS, Fixtures.Greeter.class.getName());
        // matches looks at Impl's own name only, while matchesAny also walks its supertypes and
        // reaches Greeter through LoudGreeter.
        assertFalse(new StringMatchNodeRule(greeter).matches(CC, impl));
        assertTrue(new StringMatchNodeRule(greeter).matchesAny(CC, impl));
        StringMatch own = new StringMatch(StringMatchType.EQUALS, name);
        assertTrue(new NodeMatchRule(own).matches(CC, impl));
        // Other has nothing named Impl anywhere in its hierarchy, so even the deep rule rejects
        // it.
        assertFalse(new DeepMatchRule(own).matches(CC, other));
    }

    @Test
    void methodRulesTakeNamesArgumentListsAndAnnotations() throws Exception
    {
        MethodInfo oneArg = method("greet", String.class);
        MethodInfo twoArgs = method("greet", String.class, int.class);

        // A rule definition gives a method name and its parameter types in order, with full class
        // names and "int" for the primitive; it rejects greet(String, int) because the argument
        // list differs.
        Rule byArgs = RuleFactory.toRule(new RuleDefinition("greet", new String[] {"java.lang.String"}));
        assertTrue(byArgs.matches(oneArg));
        assertFalse(byArgs.matches(twoArgs));
        // A group matches when any of its definitions does: helper() or greet(String, int), but
        // not greet(String).
        Rule group = RuleFactory.toRuleGroup(Arrays.asList(new RuleDefinition("helper", new String[0]),
                new RuleDefinition("greet", new String[] {"java.lang.String", "int"})));
        assertTrue(group.matches(twoArgs));
        assertFalse(group.matches(oneArg));

        // Only the two-argument greet carries Marked.
        Rule annotated = new AnnotationNameRule(Fixtures.Marked.class.getName());
        assertTrue(annotated.matches(twoArgs));
        assertFalse(annotated.matches(oneArg));

        // Both parts must hold; helper fails the "gr" prefix.
        Rule both = new AndRule(new NameExcludingRule(), new StringMatchRule(new StringMatch(StringMatchType.STARTSWITH, "gr")));
        assertTrue(both.matches(oneArg));
        assertFalse(both.matches(method("helper")));
    }

    @Test
    void combinedRulesAreEqualInEitherOrderWithOneHash()
    {
        Rule a = new NameExcludingRule();
        Rule b = new StringMatchRule(new StringMatch(StringMatchType.EQUALS, "x"));
        // Equality ignores operand order and the hashes agree, so the two orders count as one rule
        // in a hash set.
        assertEquals(new AndRule(a, b), new AndRule(b, a));
        assertEquals(new AndRule(a, b).hashCode(), new AndRule(b, a).hashCode());

        ContextRule c = new AlwaysMatchRule();
        ContextRule d = new ArgumentsMatchRule(StringMatch.ALWAYS_MATCH);
        assertEquals(new AndContextRule(c, d).hashCode(), new AndContextRule(d, c).hashCode());

        ClassFilter e = new PairMatchRule(new ClassDescriptor("e", null));
        ClassFilter f = new PairMatchRule(new ClassDescriptor("f", null));
        assertEquals(new OrRule(e, f), new OrRule(f, e));
        assertEquals(new OrRule(e, f).hashCode(), new OrRule(f, e).hashCode());
    }

    @Test
    void argumentRuleTakesACallWithAMatchingArgumentType()
    {
        ContextRule rule = new AndContextRule(new AlwaysMatchRule(),
                new ArgumentsMatchRule(new StringMatch(StringMatchType.EQUALS, "java.lang.String")));
        MethodContext impl = context(Fixtures.Impl.class);

        // evaluate reports through the boot services, which are not set yet
        BootServiceProvider previous = JavaAgentBootExtension.getInstance().getBootServiceProvider();
        // A null provider means evaluate finds no boot services; the finally block puts the old
        // provider back.
        JavaAgentBootExtension.getInstance().setBootServiceProvider(null);
        try
        {
            // The rule takes the call when any argument type matches: (int, String) has a String,
            // while (int) alone does not.
            assertTrue(rule.evaluate(CC, impl, new InvocationContext(new Type[] {int.class, String.class})));
            assertFalse(rule.evaluate(CC, impl, new InvocationContext(new Type[] {int.class})));
        }
        finally
        {
            JavaAgentBootExtension.getInstance().setBootServiceProvider(previous);
        }
    }
}
