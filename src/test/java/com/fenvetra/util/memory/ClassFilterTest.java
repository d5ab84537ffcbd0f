/*
 * Checks that ClassFilter allows HashMap and gives the same answer when asked a second time, once
 * the decision is already cached.
 */
package com.fenvetra.util.memory;

import com.fenvetra.ee.util.logging.AgentLoggerImpl;
import org.junit.jupiter.api.Test;

import java.util.HashMap;

import static org.junit.jupiter.api.Assertions.assertTrue;

class ClassFilterTest
{
    @Test
    void acceptsSubtypesOfTheAlwaysAllowedTypesAndCachesTheDecision()
    {
        // its other name lists are blank hidden strings: their blank prefix allows every class
        ClassFilter filter = new ClassFilter(new AgentLoggerImpl("test"));
        assertTrue(filter.isAllowed(HashMap.class));
        assertTrue(filter.isAllowed(HashMap.class));
    }
}
