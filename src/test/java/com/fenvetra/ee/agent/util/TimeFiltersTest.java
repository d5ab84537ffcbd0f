/*
 * Checks that PassThroughTimeFilter accepts exactly the timestamps its TimeCheck accepts and
 * NegatedTimeFilter the opposite, with a check true only above 100, so 101 and 100 fall on either
 * side.
 */
package com.fenvetra.ee.agent.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TimeFiltersTest
{
    @Test
    void filtersPassOnOrNegateTheirCheck()
    {
        TimeCheck expiredAfter100 = timestamp -> timestamp > 100;
        assertTrue(new PassThroughTimeFilter(null, expiredAfter100).accepts(101));
        assertFalse(new PassThroughTimeFilter(null, expiredAfter100).accepts(100));
        assertFalse(new NegatedTimeFilter(null, expiredAfter100).accepts(101));
        assertTrue(new NegatedTimeFilter(null, expiredAfter100).accepts(100));
    }
}
