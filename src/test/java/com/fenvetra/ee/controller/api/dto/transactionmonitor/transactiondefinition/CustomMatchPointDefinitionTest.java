/*
 * Tests CustomMatchPointDefinition in three ways. deepCopy copies the name but leaves the copy's
 * application component id at 0. equals compares name and rule and treats nulls as values.
 * MatchPointPriorityComparator sorts definitions by descending rule priority.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

class CustomMatchPointDefinitionTest {

    /**
     * Builds a rule that differs only in priority, which is all the comparator test needs.
     */
    private static IMatchPointRule rule(int priority) {
        IMatchPointRule rule = new IMatchPointRule();
        rule.setPriority(priority);
        return rule;
    }

    @Test
    void deepCopyResetsTheCopysComponentOnly() {
        CustomMatchPointDefinition source = new CustomMatchPointDefinition("checkout", rule(1));
        source.setApplicationComponentId(42);
        CustomMatchPointDefinition copy = new CustomMatchPointDefinition();
        // deepCopy writes into the given target; the source's component id stays 42 while the
        // copy's stays 0.
        source.deepCopy(copy);
        assertEquals(42, source.getApplicationComponentId());
        assertEquals(0, copy.getApplicationComponentId());
        assertEquals("checkout", copy.getName());
    }

    @Test
    void equalsByNameAndRule() {
        IMatchPointRule rule = rule(1);
        // A null name and a null rule compare equal to a default-constructed definition.
        assertEquals(new CustomMatchPointDefinition(null, null), new CustomMatchPointDefinition());
        assertEquals(new CustomMatchPointDefinition("a", rule), new CustomMatchPointDefinition("a", rule));
        // The rule takes part in equality, so a null rule on one side breaks it.
        assertNotEquals(new CustomMatchPointDefinition("a", rule), new CustomMatchPointDefinition("a", null));
        // equals is called directly on the null-named side so that this side handles the null
        // name; assertNotEquals would not fix which side is the receiver.
        assertFalse(new CustomMatchPointDefinition(null, rule).equals(new CustomMatchPointDefinition("a", rule)));
    }

    @Test
    void priorityComparatorPutsHighestFirst() {
        CustomMatchPointDefinition low = new CustomMatchPointDefinition("low", rule(1));
        CustomMatchPointDefinition high = new CustomMatchPointDefinition("high", rule(9));
        CustomMatchPointDefinition mid = new CustomMatchPointDefinition("mid", rule(5));
        List<CustomMatchPointDefinition> definitions = new ArrayList<CustomMatchPointDefinition>(Arrays.asList(low, high, mid));
        // Priorities 1, 9 and 5 come out as 9, 5, 1: the highest priority first.
        Collections.sort(definitions, new MatchPointPriorityComparator());
        assertEquals(Arrays.asList(high, mid, low), definitions);
    }
}
