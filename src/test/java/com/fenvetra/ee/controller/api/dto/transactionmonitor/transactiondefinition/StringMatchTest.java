/*
 * Checks StringMatch for each match type. For every type one candidate must match, one must not,
 * and null never matches. Copies, equality and the null-tolerant safeEquals helpers compare type
 * and pattern by value.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StringMatchTest {

    /**
     * For each type: the matching string passes, the other string fails, and null always fails.
     */
    private static void check(StringMatchType type, String pattern, String matching, String other) {
        StringMatch match = new StringMatch(type, pattern);
        assertTrue(match.matchString(matching), type + " " + matching);
        assertFalse(match.matchString(other), type + " " + other);
        assertFalse(match.matchString(null), type + " null");
    }

    @Test
    void matchesByEachType() {
        // The other string contains the prefix but does not start with it, so STARTSWITH rejects
        // it.
        check(StringMatchType.STARTSWITH, "com.acme.", "com.acme.Shop", "org.com.acme.Shop");
        check(StringMatchType.ENDSWITH, "Servlet", "com.acme.ShopServlet", "com.acme.ServletShop");
        check(StringMatchType.CONTAINS, "acme", "com.acme.Shop", "com.example.Shop");
        check(StringMatchType.EQUALS, "com.acme.Shop", "com.acme.Shop", "com.acme.Shop2");
        // OrderDaoImpl contains a match of the pattern yet fails, so REGEX must match the whole
        // string.
        check(StringMatchType.REGEX, "com\\.acme\\..*Dao", "com.acme.OrderDao", "com.acme.OrderDaoImpl");
        // The list is comma-separated and the spaces around items are dropped, so " put" still
        // matches "put".
        check(StringMatchType.INLIST, "get, put,remove", "put", "post");
        // NOT_EMPTY ignores its pattern: any non-empty string passes, and the empty string fails.
        check(StringMatchType.NOT_EMPTY, "", "x", "");
        assertTrue(StringMatch.ALWAYS_MATCH.matchString("anything"));
    }

    @Test
    void comparesAndCopiesByValue() {
        StringMatch match = new StringMatch(StringMatchType.EQUALS, "a");
        StringMatch copy = match.deepCopy();
        assertNotSame(match, copy);
        assertEquals(match, copy);
        assertEquals(match.hashCode(), copy.hashCode());
        assertNotEquals(match, new StringMatch(StringMatchType.CONTAINS, "a"));
        // The pattern takes part in equality, including a null pattern.
        assertNotEquals(match, new StringMatch(StringMatchType.EQUALS, null));
        assertTrue(StringMatch.safeEquals(new StringMatch[]{match}, new StringMatch[]{copy}));
        // Two nulls count as equal, while a value against null does not.
        assertTrue(StringMatch.safeEquals((StringMatch) null, null));
        assertFalse(StringMatch.safeEquals(match, null));
    }
}
