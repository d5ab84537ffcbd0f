/*
 * Checks that ActivityMatchConditions compare their sub-match rules by value and length, and that
 * an ActivityMatchRule's equality includes its match type.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.custom.activity;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

class ActivityMatchConditionsTest {

    /**
     * Builds a condition with one MATCHES_CLASS rule per given name, in order.
     */
    private static ActivityMatchConditions conditions(String... ruleNames) {
        ActivityMatchRule[] rules = new ActivityMatchRule[ruleNames.length];
        for (int i = 0; i < rules.length; i++) {
            rules[i] = new ActivityMatchRule(POJOMatchType.MATCHES_CLASS, ruleNames[i]);
        }
        ActivityMatchConditions conditions = new ActivityMatchConditions();
        conditions.setSubMatchRules(rules);
        return conditions;
    }

    @Test
    void equalsByRuleValues() {
        // Two conditions with no rules set are equal.
        assertEquals(new ActivityMatchConditions(), new ActivityMatchConditions());
        assertEquals(conditions("a", "b"), conditions("a", "b"));
        assertEquals(conditions("a", "b").hashCode(), conditions("a", "b").hashCode());
        // Rule arrays of different lengths are unequal even when they share a prefix.
        assertNotEquals(conditions("a", "b"), conditions("a"));
        // The same name with a different match type makes two rules unequal.
        assertNotEquals(new ActivityMatchRule(POJOMatchType.MATCHES_CLASS, "a"),
                new ActivityMatchRule(POJOMatchType.IMPLEMENTS_INTERFACE, "a"));
    }
}
