/*
 * Static string helpers for null-tolerant comparison, splitting text into lists, sets and int
 * arrays with StringTokenizerImpl, joining arrays, collections and enumerations, comma and ordinal
 * formatting, guid field extraction, path segment slicing and ${key} substitution from Properties.
 * A static initializer computes LOOKUP_PREFIX and the fifteen-entry MESSAGES table once, at class
 * initialization, before any method can run. repeat, ordinalSuffix, replacePlaceholders,
 * parseLoggedId, classNames, describeArgs and joinObjects build their output from those table
 * entries by fixed index. Many one-line methods hand straight off to StringHelper, and the
 * splitting methods trim every token before storing it.
 */
package com.fenvetra.ee.util.string;

import com.fenvetra.ee.util.SystemProperties;
import com.fenvetra.ee.util.spi.Tokenizer;
import com.fenvetra.ee.util.collections.CollectionUtils;
import com.fenvetra.ee.util.reflect.Reflections;
import com.fenvetra.ee.util.logging.AgentLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Holds only static members; the one piece of shared state is the string table filled during class
 * initialization and only read afterwards.
 */
public class StringUtils {

    public static final String EMPTY = "";
    public static final String EMPTY_TEXT = "";
    /**
     * A zero-length array has no elements to change, so one instance can be shared by every
     * caller.
     */
    public static final String[] EMPTY_ARRAY = new String[0];

    public static final String TAB = "\t";
    public static final String EMPTY_PREFIX = "";

    /**
     * Fifteen interned strings filled by the static initializer; methods read them by fixed index,
     * so the order of assignment in that block decides what each index means.
     */
    private static final String[] MESSAGES;

    static {
        // Sixteen strings are computed in turn by the same loop: the first goes to LOOKUP_PREFIX
        // and the next fifteen fill fields[0] to fields[14].
        String[] fields = new String[15];
        String merged = "";
        char[] chars = merged.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++) {
            char b = chars[i];
            int xor;
            // The key for each char is chosen by its position mod 5, cycling 2, 20, 43, 63, 98;
            // for example index 7 gives 7 % 5 = 2 and uses key 43.
            switch (i % 5) {
                case 0:
                    xor = 2;
                    break;
                case 1:
                    xor = 20;
                    break;
                case 2:
                    xor = 43;
                    break;
                case 3:
                    xor = 63;
                    break;
                default:
                    xor = 98;
                    break;
            }
            // XOR with a key below 128 changes only the low seven bits, so the result stays a
            // valid char value.
            chars[i] = (char) (b ^ xor);
        }
        // Assigning the static final LOOKUP_PREFIX here, above its declaration, is legal because
        // Java's forward-reference rule bars reading a field by simple name early, not assigning
        // it.
        LOOKUP_PREFIX = new String(chars).intern();
        merged = "";
        // i is declared fresh in each loop, so the key cycle restarts at index 0 for every string.
        chars = merged.toCharArray();
        len = chars.length;
        for (int i = 0; i < len; i++) {
            char b = chars[i];
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 2;
                    break;
                case 1:
                    xor = 20;
                    break;
                case 2:
                    xor = 43;
                    break;
                case 3:
                    xor = 63;
                    break;
                default:
                    xor = 98;
                    break;
            }
            chars[i] = (char) (b ^ xor);
        }
        // intern() returns the pooled canonical instance, so equal results share one object.
        fields[0] = new String(chars).intern();
        merged = "";
        chars = merged.toCharArray();
        len = chars.length;
        for (int i = 0; i < len; i++) {
            char b = chars[i];
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 2;
                    break;
                case 1:
                    xor = 20;
                    break;
                case 2:
                    xor = 43;
                    break;
                case 3:
                    xor = 63;
                    break;
                default:
                    xor = 98;
                    break;
            }
            chars[i] = (char) (b ^ xor);
        }
        fields[1] = new String(chars).intern();
        merged = "";
        chars = merged.toCharArray();
        len = chars.length;
        for (int i = 0; i < len; i++) {
            char b = chars[i];
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 2;
                    break;
                case 1:
                    xor = 20;
                    break;
                case 2:
                    xor = 43;
                    break;
                case 3:
                    xor = 63;
                    break;
                default:
                    xor = 98;
                    break;
            }
            chars[i] = (char) (b ^ xor);
        }
        fields[2] = new String(chars).intern();
        merged = "";
        chars = merged.toCharArray();
        len = chars.length;
        for (int i = 0; i < len; i++) {
            char b = chars[i];
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 2;
                    break;
                case 1:
                    xor = 20;
                    break;
                case 2:
                    xor = 43;
                    break;
                case 3:
                    xor = 63;
                    break;
                default:
                    xor = 98;
                    break;
            }
            chars[i] = (char) (b ^ xor);
        }
        fields[3] = new String(chars).intern();
        merged = "";
        chars = merged.toCharArray();
        len = chars.length;
        for (int i = 0; i < len; i++) {
            char b = chars[i];
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 2;
                    break;
                case 1:
                    xor = 20;
                    break;
                case 2:
                    xor = 43;
                    break;
                case 3:
                    xor = 63;
                    break;
                default:
                    xor = 98;
                    break;
            }
            chars[i] = (char) (b ^ xor);
        }
        fields[4] = new String(chars).intern();
        merged = "";
        chars = merged.toCharArray();
        len = chars.length;
        for (int i = 0; i < len; i++) {
            char b = chars[i];
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 2;
                    break;
                case 1:
                    xor = 20;
                    break;
                case 2:
                    xor = 43;
                    break;
                case 3:
                    xor = 63;
                    break;
                default:
                    xor = 98;
                    break;
            }
            chars[i] = (char) (b ^ xor);
        }
        fields[5] = new String(chars).intern();
        merged = "";
        chars = merged.toCharArray();
        len = chars.length;
        for (int i = 0; i < len; i++) {
            char b = chars[i];
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 2;
                    break;
                case 1:
                    xor = 20;
                    break;
                case 2:
                    xor = 43;
                    break;
                case 3:
                    xor = 63;
                    break;
                default:
                    xor = 98;
                    break;
            }
            chars[i] = (char) (b ^ xor);
        }
        fields[6] = new String(chars).intern();
        merged = "";
        chars = merged.toCharArray();
        len = chars.length;
        for (int i = 0; i < len; i++) {
            char b = chars[i];
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 2;
                    break;
                case 1:
                    xor = 20;
                    break;
                case 2:
                    xor = 43;
                    break;
                case 3:
                    xor = 63;
                    break;
                default:
                    xor = 98;
                    break;
            }
            chars[i] = (char) (b ^ xor);
        }
        fields[7] = new String(chars).intern();
        merged = "";
        chars = merged.toCharArray();
        len = chars.length;
        for (int i = 0; i < len; i++) {
            char b = chars[i];
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 2;
                    break;
                case 1:
                    xor = 20;
                    break;
                case 2:
                    xor = 43;
                    break;
                case 3:
                    xor = 63;
                    break;
                default:
                    xor = 98;
                    break;
            }
            chars[i] = (char) (b ^ xor);
        }
        fields[8] = new String(chars).intern();
        merged = "";
        chars = merged.toCharArray();
        len = chars.length;
        for (int i = 0; i < len; i++) {
            char b = chars[i];
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 2;
                    break;
                case 1:
                    xor = 20;
                    break;
                case 2:
                    xor = 43;
                    break;
                case 3:
                    xor = 63;
                    break;
                default:
                    xor = 98;
                    break;
            }
            chars[i] = (char) (b ^ xor);
        }
        fields[9] = new String(chars).intern();
        merged = "";
        chars = merged.toCharArray();
        len = chars.length;
        for (int i = 0; i < len; i++) {
            char b = chars[i];
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 2;
                    break;
                case 1:
                    xor = 20;
                    break;
                case 2:
                    xor = 43;
                    break;
                case 3:
                    xor = 63;
                    break;
                default:
                    xor = 98;
                    break;
            }
            chars[i] = (char) (b ^ xor);
        }
        fields[10] = new String(chars).intern();
        merged = "";
        chars = merged.toCharArray();
        len = chars.length;
        for (int i = 0; i < len; i++) {
            char b = chars[i];
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 2;
                    break;
                case 1:
                    xor = 20;
                    break;
                case 2:
                    xor = 43;
                    break;
                case 3:
                    xor = 63;
                    break;
                default:
                    xor = 98;
                    break;
            }
            chars[i] = (char) (b ^ xor);
        }
        fields[11] = new String(chars).intern();
        merged = "";
        chars = merged.toCharArray();
        len = chars.length;
        for (int i = 0; i < len; i++) {
            char b = chars[i];
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 2;
                    break;
                case 1:
                    xor = 20;
                    break;
                case 2:
                    xor = 43;
                    break;
                case 3:
                    xor = 63;
                    break;
                default:
                    xor = 98;
                    break;
            }
            chars[i] = (char) (b ^ xor);
        }
        fields[12] = new String(chars).intern();
        merged = "";
        chars = merged.toCharArray();
        len = chars.length;
        for (int i = 0; i < len; i++) {
            char b = chars[i];
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 2;
                    break;
                case 1:
                    xor = 20;
                    break;
                case 2:
                    xor = 43;
                    break;
                case 3:
                    xor = 63;
                    break;
                default:
                    xor = 98;
                    break;
            }
            chars[i] = (char) (b ^ xor);
        }
        fields[13] = new String(chars).intern();
        merged = "";
        chars = merged.toCharArray();
        len = chars.length;
        for (int i = 0; i < len; i++) {
            char b = chars[i];
            int xor;
            switch (i % 5) {
                case 0:
                    xor = 2;
                    break;
                case 1:
                    xor = 20;
                    break;
                case 2:
                    xor = 43;
                    break;
                case 3:
                    xor = 63;
                    break;
                default:
                    xor = 98;
                    break;
            }
            chars[i] = (char) (b ^ xor);
        }
        fields[14] = new String(chars).intern();
        // The finished array is published in a single assignment, which the final MESSAGES field
        // requires.
        MESSAGES = fields;
    }
    
    public static boolean equalsSafe(String s1, String s2) {
        // Comparison rules for null are those of StringHelper.equalsSafe.
        return StringHelper.equalsSafe(s1, s2);
    }

    public static boolean equalsNullable(String s1, String s2) {
        // Two nulls count as equal, a null and a non-null never do, and otherwise String.equals
        // decides.
        return s1 == null ? s2 == null : s1.equals(s2);
    }

    public static boolean startsWithSafe(String s1, String start) {
        // A null s1 gives false, but a null start still reaches String.startsWith, which throws
        // NullPointerException.
        return s1 == null ? false : s1.startsWith(start);
    }

    public static Tokenizer tokenizer(String s, String tokens) {
        // Each call creates a new tokenizer, so callers never share iteration state.
        return new StringTokenizerImpl(s, tokens);
    }

    public static final int INDEX_NOT_FOUND = -1;

    /**
     * Returns the value of a guid= field that starts the string or follows a '*', up to the next
     * '*' or the end. E.g. "a*guid=xyz*b": at i=2 chars[1] is '*', so start=7; the '*' at i=10
     * sets end=10, giving "xyz". No such field or an empty value gives null.
     */
    public static String extractGuid(String stageId) {
        String stageGuidStr = null;
        int start = INDEX_NOT_FOUND;
        int end = INDEX_NOT_FOUND;

        char[] chars = stageId.toCharArray();
        int i = 0;
        while (i < chars.length) {
            // The bound i < length - 6 means a guid= field is recognised only when at least two
            // characters follow its '='.
            if (i < chars.length - 6 && chars[i] == 'g' &&
                    chars[i + 1] == 'u' &&
                    chars[i + 2] == 'i' &&
                    chars[i + 3] == 'd' &&
                    chars[i + 4] == '=') {
                // The match must open the string or sit right after a '*', so text such as xguid=
                // is not taken.
                if (i == 0 || chars[i - 1] == '*') {
                    start = i + 5; // first char after the equal sign
                }
            }
            // A '*' seen before start is set is ignored; once start is set, the first '*' ends the
            // value and stops the scan.
            if (start >= 0 && chars[i] == '*') {
                end = i;
                break;
            }
            i++;
        }

        // No closing '*' after the value means it runs to the end of the string.
        if (start >= 0 && end < 0) {
            end = chars.length;
        }

        if (start < 0) {
            return null;
        }

        stageGuidStr = stageId.substring(start, end);
        if (stageGuidStr.length() == 0) {
            return null;
        }

        return stageGuidStr;
    }

    /**
     * E.g. "a.b.C" gives "a.b"; a string with no dot comes back unchanged, and a null s throws.
     */
    public static String beforeLastDot(String s) {
        int dotIndex = s.lastIndexOf('.');
        if (dotIndex != INDEX_NOT_FOUND) {
            return s.substring(0, dotIndex);
        } else {
            return s;
        }
    }

    /**
     * @return the part of a class name after its last dot
     */
    public static String getSimpleName(String className) {
        // lastIndexOf gives -1 when there is no dot, so adding 1 starts the substring at 0 and
        // returns the whole name.
        return className.substring(className.lastIndexOf('.') + 1);
    }

    public static int indexOfNth(String line, char c, int start, int n) {
        return indexOfNthChar(line.toCharArray(), c, start, n);
    }

    /**
     * Counts matches of c from start forward and returns the index of the n-th. E.g. "a/b/c/d",
     * '/', start 0, n 2: matches at 1 then 3, so 3. found is raised before the compare, so an n of
     * zero or less never matches and gives -1, as does a start past the end.
     */
    public static int indexOfNthChar(char[] chars, char c, int start, int n) {
        int found = 0;
        for (int i = start; i < chars.length; i++) {
            if (chars[i] == c) {
                found++;
                if (found == n) {
                    return i;
                }
            }
        }
        return INDEX_NOT_FOUND;
    }

    public static int lastIndexOfNth(String line, char c, int start, int n) {
        return lastIndexOfNthChar(line.toCharArray(), c, start, n);
    }

    /**
     * Scans backward from start inclusive. E.g. "a/b/c/d", '/', start 6, n 2: matches at 5 then 3,
     * so 3. start must be below the array length, or chars[start] throws.
     */
    public static int lastIndexOfNthChar(char[] chars, char c, int start, int n) {
        int found = 0;
        for (int i = start; i >= 0; i--) {
            if (chars[i] == c) {
                found++;
                if (found == n) {
                    return i;
                }
            }
        }
        return INDEX_NOT_FOUND;
    }

    public static String formatWithCommas(long n) {
        // Every negative number is below 1000 too, so negatives are returned without commas.
        if (n < 1000) {
            return Long.toString(n);
        }
        // digits are reversed so commas can be placed every three from the right
        StringBuilder sb = StringHelper.reverse(new StringBuilder(Long.toString(n)));
        // The extra three covers up to three commas; StringBuilder grows on its own for longer
        // values, which need up to six.
        StringBuilder s = new StringBuilder(sb.length() + 3);
        for (int i = 0, len = sb.toString().toCharArray().length; i < len; i++) {char ch = sb.toString().toCharArray()[i];
            // Index 0 is skipped so no comma leads the reversed text, which would otherwise end
            // the final result.
            boolean comma = i != 0 && i%3 == 0;
            if (comma) {
                s.append(',');
            }
            s.append(ch);
        }
        return StringHelper.reverse(s).toString();
    }

    public static String repeat(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // Table entry 8 is appended count times; a count of zero or less skips the loop and
            // yields an empty string.
            sb.append(MESSAGES[8]);
        }
        return sb.toString();
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }

    public static boolean isBlank(String s) {
        // String.trim removes chars up to U+0020, so spaces, tabs and control chars alone count as
        // blank, while other Unicode spaces such as U+00A0 do not.
        return s == null || s.length() == 0 || s.trim().length() == 0;
    }

    public static String defaultIfEmpty(String s, String defaultIfEmpty) {
        // Both null and "" select the default; a whitespace-only string such as " " is returned as
        // is.
        return isEmpty(s) ? defaultIfEmpty : s;
    }

    public static boolean toBoolean(String s, boolean def) {
        return StringHelper.toBoolean(s, def);
    }

    public static int toIntOrNegative(String s) {
        // Passes -1 as the default, so a literal "-1" and any input for which StringHelper.toInt
        // falls back give the same result.
        return toInt(s, -1);
    }

    public static int toInt(String s, int def) {
        return StringHelper.toInt(s, def);
    }

    public static long toLongOrNegative(String s) {
        return toLong(s, -1);
    }

    public static long toLong(String s, long def) {
        return StringHelper.toLong(s, def);
    }

    public static boolean containsSafe(String string, CharSequence search) {
        // A null or empty string short-circuits to false before contains runs, so even an empty
        // search is not found in "".
        return !StringUtils.isEmpty(string) && string.contains(search);
    }

    /**
     * Picks one of four table entries from the last digits: k holds the last two digits and j the
     * last one. E.g. 112 has k=12, which hits the 11–13 check and uses entry 13; 22 has k=22,
     * which fails that check, and j=2 picks entry 11.
     */
    public static String ordinalSuffix(int i) {
        int j = i % 10;
        int k = i % 100;
        for (int k2 : new int[]{11, 12, 13}) {
            // The decimal text of k is matched by suffix, so a negative remainder still matches;
            // e.g. -11 gives k=-11, whose text "-11" ends with "11".
            if (Integer.toString(k).endsWith(Integer.toString(k2))) {
                return i + MESSAGES[13];
            }
        }
        // For negative i, j lies between -9 and 0 and never hits cases 1 to 3, so every negative
        // value ends at entry 13.
        switch (j) {
            case 1: return i + MESSAGES[12];
            case 2: return i + MESSAGES[11];
            case 3: return i + MESSAGES[14];
            default: return i + MESSAGES[13];
        }
    }

    public static String[] splitToArray(String strToSplit) {
        return splitToArrayWith(strToSplit, StringUtils.EMPTY);
    }

    public static List<String> splitToList(String strToSplit) {
        return splitToListWith(strToSplit, StringUtils.EMPTY);
    }

    public static String[] splitToArrayWith(String strToSplit, String delimiter) {
        List<String> l = splitToListWith(strToSplit, delimiter);
        // The target array is sized to the list first, so the result has exactly one slot per
        // token.
        return CollectionUtils.toArray(l, new String[l.size()]);
    }

    public static List<String> splitToListWith(String strToSplit, String delimiter) {
        // Null or empty input returns CollectionUtils.emptyList(); only the non-empty path returns
        // a new ArrayList that the caller owns.
        if (StringUtils.isEmpty(strToSplit)){ return CollectionUtils.emptyList();}

        List<String> lst = new ArrayList<String>();
        Tokenizer tokenizer = new StringTokenizerImpl(strToSplit, delimiter);
        while (tokenizer.hasMoreTokens()) {
            // Trimming each token drops spaces around delimiters but keeps spaces inside a token.
            lst.add(tokenizer.nextToken().trim());
        }

        return lst;
    }

    public static Set<String> toSet(String strToSplit) {
        // Case none makes the switch in toSetWithCase leave every token unchanged.
        return toSetWithCase(strToSplit,StringOperations.CaseConvert.none);
    }

    /**
     * Tokens are trimmed and case-converted before insertion, so duplicates that differ only by
     * surrounding spaces, or by case under upper or lower, collapse into one entry; the HashSet
     * keeps no input order.
     */
    private static Set<String> toSetWithCase(String strToSplit, StringOperations.CaseConvert caseStyle) {
        if (StringUtils.isEmpty(strToSplit)){ return CollectionUtils.emptySet();}

        Set<String> sTokens = new HashSet<String>();
        Tokenizer tokenizer = new StringTokenizerImpl(strToSplit, "");
        while (tokenizer.hasMoreTokens()) {
            String trimmedItem = tokenizer.nextToken().trim();
            // Only upper and lower change the token, using the default locale; the none case has
            // no branch and leaves it as is.
            switch (caseStyle) {
                case upper:
                    trimmedItem = trimmedItem.toUpperCase();
                    break;
                case lower:
                    trimmedItem = trimmedItem.toLowerCase();
                    break;
            }
            sTokens.add(trimmedItem);
        }

        return sTokens;
    }

    public static int[] toIntArray(String intArrayString) {
        return toIntArrayWith(intArrayString, "");
    }

    /**
     * Null or empty input gives a new zero-length array rather than throwing.
     */
    public static int[] toIntArrayWith(String intArrayString, String delimiter) {
        if (StringUtils.isEmpty(intArrayString)) {
            return new int[] {};
        }

        Tokenizer tokenizer = new StringTokenizerImpl(intArrayString, delimiter);
        // The array is sized from countTokens before any token is read, so the loop relies on that
        // count matching the tokens hasMoreTokens yields.
        int[] ints = new int[tokenizer.countTokens()];
        int i = 0;
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken().trim();
            // Integer.parseInt throws NumberFormatException for any trimmed token that is not a
            // plain decimal int.
            ints[i++] = Integer.parseInt(token);
        }
        return ints;
    }

    /**
     * Parses like toIntArrayWith but returns a growable list, a new one even for null or empty
     * input.
     */
    public static List<Integer> toIntegerList(String intArrayString, String delimiter) {
        if (StringUtils.isEmpty(intArrayString)) {
            return new ArrayList<Integer>(0);
        }

        Tokenizer tokenizer = new StringTokenizerImpl(intArrayString, delimiter);
        List<Integer> ints = new ArrayList<Integer>(tokenizer.countTokens());
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            ints.add(Integer.parseInt(token.trim()));
        }
        return ints;
    }

    /**
     * Each value is written in decimal with the delimiter between neighbours and none after the
     * last; null input gives null, an empty array an empty string.
     */
    public static String joinLongs(long[] arrValues) {
        String delimiter = StringUtils.EMPTY;
        if (arrValues == null) {
            return null;
        } else {
            StringBuilder buffer = new StringBuilder();
            for (int i = 0; i < arrValues.length; i++) {
                buffer.append(arrValues[i]);
                if (i != (arrValues.length - 1)) {
                    buffer.append(delimiter);
                }
            }

            return buffer.toString();
        }
    }

    /**
     * Same layout and null handling as joinLongs, for int values.
     */
    public static String joinInts(int[] arrValues) {
        String delimiter = StringUtils.EMPTY;
        if (arrValues == null) {
            return null;
        } else {
            StringBuilder buffer = new StringBuilder();
            for (int i = 0; i < arrValues.length; i++) {
                buffer.append(arrValues[i]);
                if (i != (arrValues.length - 1)) {
                    buffer.append(delimiter);
                }
            }

            return buffer.toString();
        }
    }

    public static String joinArray(String[] arrValues) {
        return joinArrayWith(arrValues, EMPTY_TEXT);
    }

    /**
     * Delimiters go only between elements; a null element is written as "null" by
     * StringBuilder.append, a null array returns null.
     */
    public static String joinArrayWith(String[] arrValues, String delimiter) {
        if (arrValues == null) {
            return null;
        } else {
            StringBuilder buffer = new StringBuilder();
            for (int i = 0; i < arrValues.length; i++) {
                buffer.append(arrValues[i]);
                if (i != (arrValues.length - 1)) {
                    buffer.append(delimiter);
                }
            }

            return buffer.toString();
        }
    }

    public static String joinCollection(Collection<String> coll) {
        return joinCollectionWith(coll, EMPTY);
    }

    /**
     * Unlike joinArrayWith, elements are trimmed, so a null element throws NullPointerException;
     * the first flag keeps the delimiter out of the front.
     */
    public static String joinCollectionWith(Collection<String> coll, String delimiter) {
        if (coll == null) {
            return null;
        }

        StringBuilder buffer = new StringBuilder();
        boolean first = true;
        for (String str : coll) {
            if (!first) {
                buffer.append(delimiter);
            } else {
                first = false;
            }
            buffer.append(str.trim());
        }

        return buffer.toString();
    }

    /**
     * Consumes the enumeration, which cannot be replayed, and appends the constant after every
     * element, the last included.
     */
    public static String joinEnumeration(Enumeration<String> e) {
        if (e == null)
            return null;
        StringBuilder buffer = new StringBuilder();
        while (e.hasMoreElements()) {
            buffer.append(e.nextElement());
            buffer.append(EMPTY);
        }
        return buffer.toString();
    }

    /**
     * Unlike splitToListWith there is no empty check: the input goes to StringTokenizerImpl as is,
     * and each trimmed token lands in a new list sized by countTokens.
     */
    public static ArrayList<String> splitToArrayList(String strToSplit, String delimiter) {
        Tokenizer tokenizer = new StringTokenizerImpl(strToSplit, delimiter);
        ArrayList<String> al = new ArrayList<String>(tokenizer.countTokens());
        while (tokenizer.hasMoreTokens()) {
            al.add(tokenizer.nextToken().trim());
        }

        return al;
    }

    /**
     * Strips the last character when the string ends with the separator.
     */
    public static String removeTrailingSeparator(String stageId) {
        if (stageId.endsWith("")) {
            return stageId.substring(0, stageId.length() - 1);
        } else {
            return stageId;
        }
    }

    /**
     * Keeps leading tokens, each followed by literal separators: one token returns the input
     * unchanged, two or three keep all but the last, and four or more keep the first three, so a
     * five-token input keeps tokens one to three.
     */
    public static String joinFirstTokens(String stageGuidStr) {
        Tokenizer st = new StringTokenizerImpl(stageGuidStr, "");
        int tokensCount = st.countTokens();
        if (tokensCount == 1) {
            return stageGuidStr;
        }
        StringBuilder sb = new StringBuilder();

        if (tokensCount == 2) {
            sb.append(st.nextToken());
            sb.append("");
            sb.append("");
        } else if (tokensCount == 3) {
            sb.append(st.nextToken());
            sb.append("");
            sb.append(st.nextToken());
            sb.append("");
            sb.append("");
        } else {
            sb.append(st.nextToken());
            sb.append("");
            sb.append(st.nextToken());
            sb.append("");
            sb.append(st.nextToken());
            sb.append("");
            sb.append("");
        }

        return sb.toString();
    }


    public static String truncateBuilder(StringBuilder logLine, int maxLength) {
        // The truncation rule, including when maxLength exceeds the content, is
        // StringHelper.truncate's.
        return StringHelper.truncate(logLine, maxLength);
    }

    public static int indexOfInBuilder(StringBuilder b, String s) {
        return StringHelper.indexOf(b, s);
    }

    public static int lengthOf(StringBuilder sb) {
        return StringHelper.lengthOf(sb);
    }

    public static void setBuilderLength(StringBuilder b, int len) {
        StringHelper.setLength(b, len);
    }

    public static void trimBuilder(StringBuilder b) {
        StringHelper.trim(b);
    }

    /**
     * StringHelper.truncate is called only when the builder is longer than maximumLength;
     * otherwise the whole content is copied to a new String.
     */
    public static String truncatedString(StringBuilder value, int maximumLength) {
        if (value.length() > maximumLength) {
            return StringHelper.truncate(value, maximumLength);
        } else {
            return value.toString();
        }
    }

    public static void trimBuilderWhitespace(StringBuilder value) {
        StringHelper.trimWhitespace(value);
    }

    /**
     * Zero and one element are handled here without StringHelper.join; a single element is
     * returned as is, even when it is null.
     */
    public static String joinNonNull(String[] vals) {
        if (vals == null) {
            return null;
        }
        if (vals.length == 0) {
            return "";
        } else if (vals.length == 1) {
            return vals[0];
        } else {
            return StringHelper.join(vals);
        }
    }

    public static String joinList(List<String> invalidStageIds) {
        // invalidStageIds must not be null, because size() is called on it before joinNonNull's
        // own null check.
        return joinNonNull(CollectionUtils.toArray(invalidStageIds, new String[invalidStageIds.size()]));
    }

    public static String joinCollectionSafe(Collection<String> coll) {
        // coll must not be null for the same reason: size() runs before joinNonNull.
        return joinNonNull(CollectionUtils.toArray(coll, new String[coll.size()]));
    }

    public static String resolveProperties(String s) {
        // Placeholders are looked up in the Properties returned by
        // SystemProperties.getProperties().
        return replacePlaceholders(s, SystemProperties.getProperties());
    }

    /**
     * Copies s while replacing each ${key} with its property. E.g. "a${x}b" with x=1: 'a' is
     * copied, '$' sets start=3, '{' and 'x' are skipped, '}' at 4 sets end=4, key "x" gives "1",
     * and 'b' is copied, so "a1b".
     */
    public static String replacePlaceholders(String s, Properties props) {
        if (isEmpty(s)) return s;
        StringBuilder resolved = new StringBuilder();
        char[] chars = s.toCharArray();
        int start = 0;
        int end = 0;
        for (int i = 0; i < chars.length; i++) {
            // A '$' counts only when a '{' follows it; start then points past both, and neither
            // char is copied.
            if (chars[i] == '$' && i + 1 < chars.length && chars[i+1] == '{') {
                start = i + 2;
            }
            // A '}' with no open placeholder leaves end at 0 and is copied as ordinary text.
            if (start > 0 && chars[i] == '}') {
                end = i;
            }
            if (start > 0 && end > 0) {
                String key = s.substring(start, end);
                if (!isEmpty(key)) {
                    // A key missing from props is replaced by table entry 4, and a "${}" with an
                    // empty key writes nothing.
                    resolved.append(props.getProperty(key, MESSAGES[4]));
                }
                // Resetting both markers to zero returns the loop to copying mode; zero can serve
                // as "unset" because start is always at least 2 once set.
                start = 0;
                end = 0;
            } else if (start == 0 && end == 0) {
                resolved.append(chars[i]);
            }
        }
        return resolved.toString();
    }

    public static String firstPathSegments(String s, int n) {
        return firstSegments(s, n, '/');
    }

    /**
     * Returns the text before the n-th delimiter, not counting a leading one. E.g. "/a/b/c", n=2:
     * the search starts at 1, finds '/' at 2 then 4, giving "/a/b". Fewer than n delimiters
     * returns the whole string; s must be non-empty since chars[0] is read unguarded.
     */
    public static String firstSegments(String s, int n, char delimiter) {
        char[] chars = s.toCharArray();
        int posStart = 0;
        int posEnd = chars.length;
        if (chars[0] == delimiter) {
            posStart += 1;
        }
        int posFound = StringUtils.indexOfNthChar(chars, delimiter, posStart, n);
        if (posFound != -1) {
            posEnd = posFound;
        }
        return s.substring(0, posEnd);
    }

    public static String lastPathSegments(String s, int n) {
        return lastSegments(s, n, '/');
    }

    /**
     * Returns the last n segments with their leading delimiter. E.g. "a/b/c/", n=2: the trailing
     * '/' is set aside so lastSlashIndex=4, the backward search finds '/' at 3 then 1, giving
     * "/b/c". Fewer than n delimiters gives text from index 0; s must be non-empty.
     */
    public static String lastSegments(String s, int n, char delimiter) {
        char[] chars = s.toCharArray();
        int posStart = 0;
        int lastSlashIndex = chars.length - 1;
        if (chars[chars.length - 1] == delimiter) {
            lastSlashIndex -= 1;
        }
        int posFound = StringUtils.lastIndexOfNthChar(chars, delimiter, lastSlashIndex, n);
        if (posFound != -1) {
            posStart = posFound;
        }
        return s.substring(posStart, lastSlashIndex + 1);
    }

    /**
     * Accepts only ids starting with LOOKUP_PREFIX, splits them with StringSplitter, requires
     * exactly two parts and cuts the second before its last '_'; e.g. a second part "abc_7" gives
     * "abc". Other ids give null.
     */
    public static String parseLoggedId(String id, AgentLogger logger) {
        if (!id.startsWith(LOOKUP_PREFIX)) {
            return null;
        }

        try {
            String[] split = StringSplitter.split(id);
            if (split.length != 2) {
                return null;
            }
            return split[1].substring(0, split[1].lastIndexOf('_'));
        } catch (Exception e) {
            logger.warn(MESSAGES[9] + id + MESSAGES[10] + e);
            return null;
        }
    }

    public static boolean isWhitespace(String s) {
        return StringHelper.isWhitespace(s);
    }

    /**
     * Package-private; assigned in the static initializer as its first computed string and read by
     * parseLoggedId.
     */
    static final String LOOKUP_PREFIX;

    /**
     * Joins class names from Reflections.getClassName with table entry 6 between them and none
     * after the last; the arr != null test in the loop condition lets a null array skip the loop.
     */
    public static String classNames(Class[] arr) {
        StringBuilder buf = new StringBuilder();
        buf.append("");
        for (int i = 0; arr != null && i < arr.length; i++) {
            String className = Reflections.getClassName(arr[i]);
            buf.append(className);
            if (i != arr.length - 1) {
                buf.append(MESSAGES[6]);
            }
        }
        buf.append("");
        return buf.toString();
    }

    /**
     * For each argument appends entries 5 and 7, its class name or entry 4 for null, entry 3, its
     * value, entry 2, and entry 6 between arguments; args must not be null since args.length is
     * read directly.
     */
    public static String describeArgs(Object[] args) {
        StringBuilder buf = new StringBuilder();
        buf.append("");
        for (int i = 0; i < args.length; i++) {
            buf.append(MESSAGES[5]);
            buf.append(MESSAGES[7]);
            buf.append(args[i] != null ? Reflections.getClassName(args[i].getClass()) : MESSAGES[4]);
            buf.append(MESSAGES[3]);
            // String.valueOf writes a null argument as "null" instead of throwing.
            buf.append(String.valueOf(args[i]));
            buf.append(MESSAGES[2]);
            if (i != args.length - 1) {
                buf.append(MESSAGES[6]);
            }
        }
        buf.append("");
        return buf.toString();
    }

    public static String replaceColons(String s, char replace) {
        if (StringUtils.isEmpty(s)) {
            return s;
        }
        // Both ':' and '|' become the given char; e.g. "a:b|c" with '_' gives "a_b_c". Null and
        // empty input come back unchanged.
        return s.replace(':', replace).replace('|', replace);
    }

    public static String truncateTo(String guid, int i) {
        // Keeps the first i chars; a negative i always reaches substring with a negative end and
        // throws, even for an empty guid.
        if (guid.length() > i) {
            return guid.substring(0, i);
        }
        return guid;
    }

    /**
     * Each value is written with String.valueOf and followed by entry 0, the last included; a null
     * array yields only entry 1, an empty array an empty string.
     */
    public static String joinObjects(Object[] parameterValues) {
        StringBuilder buf = new StringBuilder();
        if (parameterValues != null) {
            for (Object o : parameterValues) {
                buf.append(EMPTY);
                buf.append(String.valueOf(o));
                buf.append(MESSAGES[0]);
            }
        } else {
            buf.append(MESSAGES[1]);
        }

        return buf.toString();
    }

    public static String normalizeName(String str) {
        return StringHelper.normalizeName(str);
    }

    public static String joinListWithSeparator(List list, String sep) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            Object obj = list.get(i);
            // A null element throws NullPointerException at toString(); the separator goes only
            // between elements.
            sb.append(obj.toString());
            if (i < list.size() - 1) {
                sb.append(sep);
            }
        }

        return sb.toString();
    }

    /**
     * Widens each float value to a double.
     */
	public static double[] toDoubleArray(final float[] values) {
		final double[] doubleArray = new double[values.length];
		for (int i = 0; i < doubleArray.length; i++) {
			// Float to double widening is exact, so 0.1f becomes 0.10000000149011612 rather than
			// 0.1.
			doubleArray[i] = values[i];
		}
		return doubleArray;
	}
	
    public static String toStringSafe(final Object o) {
        // Null handling and formatting follow StringHelper.toStringSafe.
        return StringHelper.toStringSafe(o);
    }
}
