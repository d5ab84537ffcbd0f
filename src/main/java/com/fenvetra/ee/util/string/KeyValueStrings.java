/*
 * Turns a string map into one string of key=value pairs joined by '|', and parses such a string
 * back. encode rejects null keys and values and any key or value that holds either separator,
 * which makes the output unambiguous to split. decode trims the input, handles null and empty, and
 * requires at least one '=' before it hands the string to parse. parse splits the pairs, and it
 * fails on any pair that does not have exactly one '=' or that repeats a key.
 */
package com.fenvetra.ee.util.string;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class KeyValueStrings
{
    public static final char PAIR_SEPARATOR = '|';
    private static final String PAIR_SEPARATOR_STRING;
    public static final char KEY_VALUE_SEPARATOR = '=';
    private static final String[] MESSAGES;

    static
    {
        String[] messages = new String[4];
        PAIR_SEPARATOR_STRING = unmask("");
        messages[0] = unmask("");
        messages[1] = unmask("");
        messages[2] = unmask("");
        messages[3] = unmask("");
        MESSAGES = messages;
    }

    private KeyValueStrings()
    {
    }

    /**
     * Reverses the XOR mask applied to the stored strings.
     */
    private static String unmask(String masked)
    {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 71;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Encodes a map as a 'clean name'='clean value' forming string.  The values are merged together
     * by the PAIR_SEPARATOR with keys and values separated by KEY_VALUE_SEPARATOR.
     *
     * E.g. name_A=value_A|name_b=value_b|name_something=value_something
     */
    public static String encode(Map<String, String> keyAndValues)
    {
        // Skip
        if (keyAndValues == null)
        {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        // Set after the first pair, so '|' goes only between pairs; an empty map produces "".
        boolean second = false;
        for (String key : keyAndValues.keySet())
        {
            if (key == null)
            {
                throw new IllegalArgumentException(MESSAGES[0]);
            }

            String value = keyAndValues.get(key);

            if (value == null)
            {
                throw new IllegalArgumentException(MESSAGES[1]);
            }

            // All four checks are needed because decode splits on both characters; for example, a
            // value "x=y" would otherwise give the pair "k=x=y", which parse rejects.
            DelimiterValidator.requireNoDelimiter(key, PAIR_SEPARATOR);
            DelimiterValidator.requireNoDelimiter(value, PAIR_SEPARATOR);
            DelimiterValidator.requireNoDelimiter(key, KEY_VALUE_SEPARATOR);
            DelimiterValidator.requireNoDelimiter(value, KEY_VALUE_SEPARATOR);

            if (second)
            {
                builder.append(PAIR_SEPARATOR);
            }

            builder.append(key)
                .append(KEY_VALUE_SEPARATOR)
                .append(value);

            second = true;
        }

        // Pair order follows the map's keySet iteration order.
        return builder.toString();
    }

    /**
     * Parses an encoded map.
     */
    public static Map<String, String> decode(String string)
    {
        // Skip Null
        if (string == null)
        {
            return null;
        }

        // Surrounding whitespace is dropped, so "  " decodes to the empty map and not to an error.
        string = string.trim();

        // Empty string is empty map
        if (string.length() == 0)
        {
            return com.fenvetra.ee.util.collections.CollectionUtils.emptyMap();
        }

        // This is only a quick check that '=' appears somewhere; parse checks each pair on its
        // own.
        if (string.indexOf(KEY_VALUE_SEPARATOR) == -1)
        {
            throw new IllegalArgumentException(MESSAGES[2] + string);
        }

        return parse(string);
    }

    /**
     * Does no null or trim handling itself, and the HashMap it builds keeps no pair order.
     */
    public static Map<String, String> parse(String string)
    {
        Map<String, String> parameterMap = new HashMap<String, String>();

        String[] parameterPairs = StringSplitter.splitTokens(string, PAIR_SEPARATOR_STRING);
        Pattern pattern = Pattern.compile(KEY_VALUE_SEPARATOR + "");
        for (String parameterPair : parameterPairs)
        {
            // A limit of -1 keeps trailing empty strings, so "k=" gives ["k", ""] and is accepted
            // with an empty value, while "k=v=w" (3 parts) and "k" (1 part) fail.
            String[] parts = pattern.split(parameterPair, -1);
            if (parts.length != 2)
            {
                throw new IllegalArgumentException(MESSAGES[2] + string);
            }

            // Values from split are never null, so a non-null return means a repeated key; for
            // example, "a=1|a=2" throws instead of overwriting.
            if (parameterMap.put(parts[0], parts[1]) != null)
            {
                throw new IllegalArgumentException(MESSAGES[3] + string);
            }
        }

        return parameterMap;
    }

}
