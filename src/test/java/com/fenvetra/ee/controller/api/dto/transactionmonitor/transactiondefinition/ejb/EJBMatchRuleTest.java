/*
 * Checks that EJBMatchRule equality and hash codes follow the values of its class-name and method
 * matches. Two rules built from equal arguments are separate objects, so only their values can
 * make them equal.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ejb;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

class EJBMatchRuleTest {

    /**
     * Builds a new rule on every call, so each equality check compares two distinct instances. The
     * class name is matched by prefix and the method by exact name.
     */
    private static EJBMatchRule rule(String className, String method) {
        EJBMatchRule rule = new EJBMatchRule();
        rule.setClassName(new StringMatch(StringMatchType.STARTSWITH, className));
        rule.setMethodMatchData(new StringMatch[]{new StringMatch(StringMatchType.EQUALS, method)});
        return rule;
    }

    @Test
    void equalsByMatchValuesIncludingNulls() {
        // Two rules with no fields set must still be equal, so equals has to cope with null
        // matches on both sides.
        assertEquals(new EJBMatchRule(), new EJBMatchRule());
        assertEquals(rule("com.acme", "order"), rule("com.acme", "order"));
        assertEquals(rule("com.acme", "order").hashCode(), rule("com.acme", "order").hashCode());
        assertNotEquals(rule("com.acme", "order"), rule("com.acme", "cancel"));
        // A rule with its matches set must differ from an empty one, so a null on one side only
        // breaks equality.
        assertNotEquals(rule("com.acme", "order"), new EJBMatchRule());
    }
}
