/*
 * Contrasts the two copies of MethodInvocationDataMatchCondition. deepCopy gives an equal
 * condition with new match and gatherer objects, keeping the gatherer id. copy shares the same
 * match object and has the same hash. Both copies leave null members null.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

class MethodInvocationDataMatchConditionTest {

    @Test
    void deepCopyCopiesTheMatchAndCopySharesIt() {
        MethodInvocationDataMatchCondition condition = new MethodInvocationDataMatchCondition();
        condition.setMatch(new StringMatch(StringMatchType.EQUALS, "gold"));
        MethodInvocationDataGathererConfig gatherer = new MethodInvocationDataGathererConfig();
        gatherer.setId(3);
        condition.setMethodDataGathererConfig(gatherer);

        // The deep copy is equal yet owns new match and gatherer objects; the gatherer keeps id 3.
        MethodInvocationDataMatchCondition deep = condition.deepCopy();
        assertEquals(condition, deep);
        assertNotSame(condition.getMatch(), deep.getMatch());
        assertNotSame(gatherer, deep.getMethodDataGathererConfig());
        assertEquals(3, deep.getMethodDataGathererConfig().getId());

        MethodInvocationDataMatchCondition shallow = condition.copy();
        // The shallow copy shares the very same match instance.
        assertSame(condition.getMatch(), shallow.getMatch());
        assertEquals(condition.hashCode(), shallow.hashCode());

        // A missing match or gatherer stays null in either copy without failing.
        assertNull(new MethodInvocationDataMatchCondition().deepCopy().getMatch());
        assertNull(new MethodInvocationDataMatchCondition().copy().getMethodDataGathererConfig());
    }
}
