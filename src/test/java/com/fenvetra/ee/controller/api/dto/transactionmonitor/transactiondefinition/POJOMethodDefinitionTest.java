/*
 * Verifies that POJOMethodDefinition compares its parameter type and match condition arrays by
 * content and hashes consistently with that. copy builds new parameter and condition arrays, keeps
 * the rule context id, and stays equal to the source.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

class POJOMethodDefinitionTest {

    /**
     * Every call builds new arrays and conditions, so the equality checks compare separate objects
     * with the same contents.
     */
    private static POJOMethodDefinition definition(String... parameterTypes) {
        POJOMethodDefinition definition = new POJOMethodDefinition(POJOMatchType.IMPLEMENTS_INTERFACE, "com.acme.Cart", "add", parameterTypes);
        MethodInvocationDataMatchCondition condition = new MethodInvocationDataMatchCondition();
        condition.setMatch(new StringMatch(StringMatchType.EQUALS, "gold"));
        condition.setMethodDataGathererConfig(new MethodInvocationDataGathererConfig());
        definition.setMatchConditions(new MethodInvocationDataMatchCondition[]{condition});
        return definition;
    }

    @Test
    void comparesArraysByValueAndCopiesDeeply() {
        POJOMethodDefinition definition = definition("int", "java.lang.String");
        // Two definitions built separately are equal and hash alike, because the arrays are
        // compared by contents.
        assertEquals(definition, definition("int", "java.lang.String"));
        assertEquals(definition.hashCode(), definition("int", "java.lang.String").hashCode());
        // A shorter parameter list makes the definitions unequal.
        assertNotEquals(definition, definition("int"));

        POJOMethodDefinition copy = definition.copy();
        assertEquals(definition, copy);
        // The copy has its own parameter array and its own condition objects, yet compares equal.
        assertNotSame(definition.getMethodParameterTypes(), copy.getMethodParameterTypes());
        assertNotSame(definition.getMatchConditions()[0], copy.getMatchConditions()[0]);
        assertEquals(definition.getRuleContextID(), copy.getRuleContextID());
    }
}
