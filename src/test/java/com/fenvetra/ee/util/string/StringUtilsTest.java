/*
 * Checks the StringUtils helpers that split and join delimited text and convert text to booleans
 * and numbers with defaults. It also covers shortening class names and paths, formatting with
 * commas, trimming builders and replacing ${name} placeholders from Properties.
 */
package com.fenvetra.ee.util.string;

import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StringUtilsTest
{
    @Test
    void splitsTrimsAndJoinsDelimitedValues()
    {
        // Each piece is trimmed and empty ones, such as the one between the two commas, are
        // dropped. The space inside b c stays.
        assertEquals(Arrays.asList("a", "b c", "d"), StringUtils.splitToListWith(" a ,b c,, d ", ","));
        assertEquals(Collections.emptyList(), StringUtils.splitToListWith("", ","));
        assertArrayEquals(new int[] {1, 22, 3}, StringUtils.toIntArrayWith("1; 22 ;3", ";"));
        assertEquals(Arrays.asList(4, 5), StringUtils.toIntegerList("4 , 5", ","));
        assertEquals("x, y", StringUtils.joinArrayWith(new String[] {"x", "y"}, ", "));
        // Elements are trimmed before joining, so " x " contributes x.
        assertEquals("x|y", StringUtils.joinCollectionWith(Arrays.asList(" x ", "y"), "|"));
        // A null array gives null rather than an empty string.
        assertNull(StringUtils.joinArrayWith(null, ","));
        // Null elements are skipped and the rest are joined with commas.
        assertEquals("a,c", StringUtils.joinNonNull(new String[] {"a", null, "c"}));
    }

    @Test
    void convertsTextToValuesOrDefaults()
    {
        assertTrue(StringUtils.toBoolean(" TRUE ", false));
        assertFalse(StringUtils.toBoolean("false", true));
        // Text that is neither true nor false gives the default, so yes? yields true here.
        assertTrue(StringUtils.toBoolean("yes?", true));
        assertFalse(StringUtils.toBoolean(null, false));
        assertEquals(42, StringUtils.toInt(" 42 ", 7));
        // Text that does not parse, and empty text, both fall back to the default.
        assertEquals(7, StringUtils.toInt("4x2", 7));
        assertEquals(7, StringUtils.toInt("", 7));
        assertEquals(-1, StringUtils.toIntOrNegative(null));
        // The value is beyond the int range, so toLong must parse a full long.
        assertEquals(5000000000L, StringUtils.toLong("5000000000", 0));
        assertEquals(-1L, StringUtils.toLongOrNegative("n/a"));
    }

    @Test
    void namesSegmentsAndBuilders()
    {
        // Only the package part is cut. A nested class keeps its outer name and the $.
        assertEquals("Map$Entry", StringUtils.getSimpleName("java.util.Map$Entry"));
        assertEquals("Plain", StringUtils.getSimpleName("Plain"));
        assertEquals("/a/b", StringUtils.firstPathSegments("/a/b/c", 2));
        // The trailing slash is ignored, and each kept segment keeps its leading slash.
        assertEquals("/c/d", StringUtils.lastPathSegments("/a/b/c/d/", 2));
        assertEquals("1,234,567", StringUtils.formatWithCommas(1234567));
        StringBuilder sb = new StringBuilder(" \t text \n");
        StringUtils.trimBuilder(sb);
        assertEquals("text", sb.toString());
        // Keeps the first 3 characters of the already trimmed builder.
        assertEquals("tex", StringUtils.truncatedString(sb, 3));
        assertTrue(StringUtils.isWhitespace(" \t"));
        assertFalse(StringUtils.isWhitespace(" x"));
        // The value after guid= ends at the asterisk.
        assertEquals("abc", StringUtils.extractGuid("guid=abc*x"));
    }

    @Test
    void replacesPlaceholdersFromProperties()
    {
        Properties props = new Properties();
        props.setProperty("home", "/opt");
        assertEquals("dir=/opt/logs", StringUtils.replacePlaceholders("dir=${home}/logs", props));
        // Empty text stays empty.
        assertEquals("", StringUtils.replacePlaceholders("", props));
    }
}
