package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.error.common.spi.ErrorType;
import com.fenvetra.ee.util.collections.bounded.BoundsPolicy;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class InternalErrorInfoTest
{
    @Test
    void agentInternalErrorNamesItsCollectionAndMatchesItsSource()
    {
        ErrorContext context = new ErrorContext()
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
        };
        InternalErrorInfo info = new InternalErrorInfo(context);

        assertEquals(ErrorType.AGENT_INTERNAL_ERROR, info.getErrorType());
        // the label texts are blank hidden strings: the name and message hold the context alone
        assertEquals("pending", info.getName());
        assertEquals("collection pending", info.getMessage());
        assertTrue(info.matchesSource("collection pending"));
        assertFalse(info.matchesSource("pending"));
        assertSame(info, ((InternalErrorDetail) info.createDetails()).info);
    }
}
