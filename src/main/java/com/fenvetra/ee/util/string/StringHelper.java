/*
 * Small string and StringBuilder helpers. Some pass straight to StringUtils, NameConverter or
 * CollectionUtils. The others parse text with a fallback default, trim or cut a builder in place,
 * join values, or test for whitespace; the builder methods change the builder they receive, not a
 * copy.
 */
package com.fenvetra.ee.util.string;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.NameConverter;
import com.fenvetra.ee.util.collections.CollectionUtils;

import java.util.List;

/**
 * String and StringBuilder helpers that {@link StringUtils} delegates to.
 */
public class StringHelper {

    private StringHelper() {
    }

    public static boolean equalsSafe(String s1, String s2) {
        return StringUtils.equalsNullable(s1, s2);
    }

    public static boolean isNullOrEmpty(String s) {
        return StringUtils.isEmpty(s);
    }

    public static List<String> splitToList(String s) {
        return StringUtils.splitToList(s);
    }

    /**
     * @return {@code def} when {@code s} is empty or neither "true" nor "false" (in any case)
     */
    public static boolean toBoolean(String s, boolean def) {
        if (StringUtils.isBlank(s)) {
            return def;
        }
        // Trimmed, so " TRUE " gives true; case is ignored, and anything else, such as "yes" or
        // "1", falls back to def.
        String v = s.trim();
        if (v.equalsIgnoreCase(Boolean.TRUE.toString())) {
            return true;
        }
        if (v.equalsIgnoreCase(Boolean.FALSE.toString())) {
            return false;
        }
        return def;
    }

    /**
     * @return {@code def} when {@code s} is empty or no int
     */
    public static int toInt(String s, int def) {
        if (StringUtils.isBlank(s)) {
            return def;
        }
        try {
            // " 42 " gives 42. "4.2", or "2147483648", which overflows int, throws
            // NumberFormatException and so gives def.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * @return {@code def} when {@code s} is empty or no long
     */
    public static long toLong(String s, long def) {
        if (StringUtils.isBlank(s)) {
            return def;
        }
        try {
            // Works as toInt does, for long; "9223372036854775808" overflows and gives def.
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static StringBuilder reverse(StringBuilder sb) {
        return sb.reverse();
    }

    /**
     * @return the first {@code maxLength} characters of {@code sb}
     */
    public static String truncate(StringBuilder sb, int maxLength) {
        // A length of 10 with maxLength 4 keeps the first 4 characters. A negative maxLength makes
        // substring throw StringIndexOutOfBoundsException.
        return sb.length() > maxLength ? sb.substring(0, maxLength) : sb.toString();
    }

    public static int indexOf(StringBuilder sb, String s) {
        return sb.indexOf(s);
    }

    public static int lengthOf(StringBuilder sb) {
        return sb.length();
    }

    public static void setLength(StringBuilder sb, int length) {
        sb.setLength(length);
    }

    /**
     * Removes leading and trailing characters up to a space, as {@link String#trim()} does.
     */
    public static void trim(StringBuilder sb) {
        int end = sb.length();
        // The end is cut first, so the start scan below never passes it, and an all-blank builder
        // ends empty. Characters up to U+0020 include control characters such as U+0000.
        while (end > 0 && sb.charAt(end - 1) <= ' ') {
            end--;
        }
        sb.setLength(end);
        int start = 0;
        while (start < end && sb.charAt(start) <= ' ') {
            start++;
        }
        sb.delete(0, start);
    }

    /**
     * Removes leading and trailing whitespace as {@link Character#isWhitespace(char)} tells it.
     */
    public static void trimWhitespace(StringBuilder sb) {
        int end = sb.length();
        while (end > 0 && Character.isWhitespace(sb.charAt(end - 1))) {
            end--;
        }
        sb.setLength(end);
        int start = 0;
        // Unlike trim, this keeps U+0000 but removes Unicode spaces such as U+2003.
        while (start < end && Character.isWhitespace(sb.charAt(start))) {
            start++;
        }
        sb.delete(0, start);
    }

    /**
     * @return the values that are not null, separated by commas
     */
    public static String join(String[] values) {
        StringBuilder sb = new StringBuilder();
        for (String v : values) {
            if (v != null) {
                // The test is on the builder's length, not the position. {"a", null, "b"} gives
                // "a,b"; a leading empty string leaves no comma, so {"", "b"} gives "b", while
                // {"a", "", "b"} gives "a,,b".
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(v);
            }
        }
        return sb.toString();
    }

    /**
     * @return true if {@code s} holds whitespace only
     */
    public static boolean isWhitespace(String s) {
        if (s == null) {
            return false;
        }
        // An empty string passes the loop untouched and so counts as whitespace, while null
        // doesn't.
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String normalizeName(String name) {
        return NameConverter.normalizeName(name);
    }

    public static String toStringSafe(Object o) {
        return CollectionUtils.safeToString(o);
    }
}
