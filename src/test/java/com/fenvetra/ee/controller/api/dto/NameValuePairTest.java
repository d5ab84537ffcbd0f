/*
 * Covers the NameValuePair conversions. A map or a list becomes an array sorted by name. An array
 * becomes a map, a value is looked up by name, duplicate names are collapsed, null names are
 * rejected, and names and values can be truncated in place.
 */
package com.fenvetra.ee.controller.api.dto;

import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class NameValuePairTest {

    @Test
    void convertsAndOrdersPairs() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("b", "2");
        map.put("a", "1");
        // The HashMap's iteration order is not defined, yet the result is sorted by name as a then
        // b.
        NameValuePair[] ordered = NameValuePair.convertMapToOrderedNameValuePairs(map);
        assertArrayEquals(new NameValuePair[]{new NameValuePair("a", "1"), new NameValuePair("b", "2")}, ordered);
        assertEquals(map, NameValuePair.convertNameValuePairsToMap(ordered));
        assertEquals("2", NameValuePair.safeGetValueByName(ordered, "b"));
        // A missing name gives null instead of an exception.
        assertNull(NameValuePair.safeGetValueByName(ordered, "c"));

        // The name y appears twice: only one entry is kept, with the later value "3", and x sorts
        // first.
        NameValuePair[] sorted = NameValuePair.orderNameValuePairs(new NameValuePair[]{
                new NameValuePair("y", "1"), new NameValuePair("x", "2"), new NameValuePair("y", "3")});
        assertArrayEquals(new NameValuePair[]{new NameValuePair("x", "2"), new NameValuePair("y", "3")}, sorted);

        // List elements become names with null values, sorted so that k precedes m.
        assertArrayEquals(new NameValuePair[]{new NameValuePair("k", null), new NameValuePair("m", null)},
                NameValuePair.convertListToOrderedNameValuePairs(Arrays.asList("m", "k")));
        // A pair with a null name cannot be ordered and raises IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> NameValuePair.orderNameValuePairs(new NameValuePair[]{new NameValuePair(null, "v")}));
    }

    @Test
    void truncatesNameAndValue() {
        NameValuePair pair = new NameValuePair("longname", "longvalue");
        // Both fields are cut to 4 characters: "longname" becomes "long" and "longvalue" becomes
        // "long".
        pair.truncateTo(4);
        assertEquals(new NameValuePair("long", "long"), pair);
        // A negative length raises IllegalStateException.
        assertThrows(IllegalStateException.class, () -> pair.truncateTo(-1));
    }
}
