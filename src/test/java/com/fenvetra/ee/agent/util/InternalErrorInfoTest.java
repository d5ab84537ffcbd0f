/*
 * Checks what InternalErrorInfo takes from the ErrorContext it wraps: its name ends with the
 * context's getName and its message with its toString. matchesSource is expected to match that
 * toString text, not the bare name, even though the name is a suffix of it.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.util.collections.bounded.BoundsPolicy;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class InternalErrorInfoTest
{
    @Test
    void agentInternalErrorNamesItsCollectionAndMatchesItsSource()
    {
        InternalErrorInfo info = new InternalErrorInfo(new ErrorContext()
        {
            public BoundsPolicy getBoundsPolicy()
            {
                return BoundsPolicy.WARN_IF_BOUND_EXCEEDED;
            }

            public String getName()
            {
                return "pending";
            }

            public String toString()
            {
                return "collection pending";
            }
        });

        assertTrue(info.getName().endsWith("pending"));
        assertTrue(info.getMessage().endsWith("collection pending"));
        assertTrue(info.matchesSource("collection pending"));
        assertFalse(info.matchesSource("pending"));
    }
}
