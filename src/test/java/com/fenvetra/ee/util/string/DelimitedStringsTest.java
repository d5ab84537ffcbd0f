/*
 * Checks joining and splitting in DelimitedStrings. The default separator is | while ranges and
 * longs take their own. Splitting trims and drops empty pieces. Values that contain the separator
 * and invalid ranges are refused.
 */
package com.fenvetra.ee.util.string;

import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class DelimitedStringsTest
{
    @Test
    void joinsAndSplitsOnTheSeparator()
    {
        assertEquals("1|2|3", DelimitedStrings.join(new int[] {1, 2, 3}));
        assertEquals("a|b", DelimitedStrings.joinCollectionOrEmpty(Arrays.asList("a", "b")));
        // Both bounds of the range are inclusive: 1 to 2 picks b and c. End 0 before start 1 is
        // refused, and so is end 2 on a two-element list, as the refusal test shows.
        assertEquals("b;c", DelimitedStrings.joinRange(Arrays.asList("a", "b", "c"), 1, 2, ';'));
        assertEquals("7,8", DelimitedStrings.joinLongs(Arrays.asList(7L, 8L), ','));
        assertArrayEquals(new String[] {"a", "b"}, DelimitedStrings.splitWithChar(" a||b ", '|'));
        // Blank input gives an empty array, not an array holding one empty string.
        assertArrayEquals(new String[0], DelimitedStrings.splitWithChar("  ", '|'));
        assertNull(DelimitedStrings.join((int[]) null));
    }

    @Test
    void refusesValuesHoldingTheDelimiterAndBadRanges()
    {
        // A value that contains the separator is refused, since joining it would split back into
        // two values.
        assertThrows(IllegalArgumentException.class, () -> DelimitedStrings.joinCollectionOrEmpty(Arrays.asList("a|b")));
        assertThrows(IllegalArgumentException.class, () -> DelimitedStrings.joinRange(Arrays.asList("a", "b"), 1, 0, ';'));
        assertThrows(IllegalArgumentException.class, () -> DelimitedStrings.joinRange(Arrays.asList("a", "b"), 0, 2, ';'));
    }
}
