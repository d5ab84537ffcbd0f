package com.fenvetra.ee.util.string;

import java.util.Collection;
import java.util.List;

/**
 * Provides convenient utility methods for dealing with delimited strings.
 */
public class DelimitedStrings
{
    public static final char SEPARATOR = '|';
    public static final String SEPARATOR_STRING;
    private static final String[] MESSAGES;

    static
    {
        String[] messages = new String[7];
        SEPARATOR_STRING = unmask("");
        messages[0] = unmask("");
        messages[1] = unmask("");
        messages[2] = unmask("");
        messages[3] = unmask("");
        messages[4] = unmask("");
        messages[5] = unmask("");
        messages[6] = unmask("");
        MESSAGES = messages;
        EMPTY_INTS = new int[0];
        EMPTY_STRINGS = new String[0];
    }

    private static final int[] EMPTY_INTS;
    private static final String[] EMPTY_STRINGS;

    private DelimitedStrings()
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
                    key = 74;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 91;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Joins the specified list of integers into a delimited string. The returned
     * representation of the data can be reconstituted with {@link #splitToInts(String)}.
     *
     * @param ints The integers to be joined.
     * @return The joined integers in the format "1|2|3|etc" or null if ints==null
     */
    static public String join(int[] ints)
    {
        // Skip
        if (ints == null)
        {
            return null;
        }

        StringBuilder buffer = new StringBuilder();

        for (int i = 0; i < ints.length; i++)
        {
            if (i > 0)
            {
                buffer.append(SEPARATOR);
            }
            buffer.append(ints[i]);
        }

        return buffer.toString();
    }

    /**
     * Splits a string with delimited integers into an array of integers. The supplied
     * string should be capable of being reconstituted by {@link #join(int[])}
     *
     * @param s The string to split, in the format "1|2|3|etc" or null if s==null
     * @return The integers split from the string.
     */
    static public int[] splitToInts(String s)
    {
        // Skip
        if (s == null)
        {
            return null;
        }

        s = s.trim();

        // Return immediately for empty strings
        if (0 == s.length())
        {
            return EMPTY_INTS;
        }

        String[] parts = StringSplitter.splitTokens(s, SEPARATOR_STRING);
        int[] ints = new int[parts.length];

        for (int i = 0; i < parts.length; i++)
        {
            try
            {
                ints[i] = Integer.parseInt(parts[i].trim());
            }
            catch (NumberFormatException e)
            {
                throw new NumberFormatException(MESSAGES[4] + s + MESSAGES[5] + MESSAGES[6] + parts[i]);
            }
        }

        return ints;
    }

    /**
     * Joins the specified list of strings into a delimited string.
     * @param objects The objects to be joined
     * @return The joined strings in the format "one|two|three"
     */
    @Deprecated
    public static String join(String... objects)
    {
         return joinArray(objects, SEPARATOR);
    }

    /**
     * Joins the specified list of strings into a delimited string.
     * @param objects
     * @return The joined strings in the format "one|two|three"
     */
    @Deprecated
    public static String joinOrEmpty(String... objects)
    {
         String joined = joinArray(objects, SEPARATOR);
         return joined == null ? "" : joined;
    }

    /**
     * Joins the specified list of strings into a delimited string.
     * @param objects
     * @return The joined strings in the format "one|two|three"
     */
    public static String joinCollectionOrEmpty(Collection<String> objects)
    {
         String joined = joinCollection(objects, SEPARATOR);
         return joined == null ? "" : joined;
    }

    /**
     * Joins the specified list of strings into a delimited string.
     * @param objects
     * @return The joined strings in the format "one|two|three"
     */
    public static String joinCollectionOrEmpty(Collection<String> objects, char delimiter)
    {
         String joined = joinCollection(objects, delimiter);
         return joined == null ? "" : joined;
    }

    /**
     * Joins the specified list of objects using their toString() into a delimited string.
     * @param objects The objects to be joined
     * @param delimiter The way to separate them
     * @return The joined objects as a delimited string or null if objects==null
     */
     public static String joinArray(String[] objects, char delimiter)
     {
         // Skip
         if (objects == null)
         {
             return null;
         }
         return joinCollection(com.fenvetra.ee.util.collections.CollectionUtils.asList(objects), delimiter);
     }

    /**
     * Joins the specified list of objects using their toString() into a delimited string.
     * @param objects The objects to be joined
     * @param delimiter The way to separate them
     * @return The joined objects as a delimited string or null if objects==null
     */
    public static String joinCollection(Collection<String> objects, char delimiter)
    {
        // Skip
        if (objects == null)
        {
            return null;
        }

        StringBuilder buffer = new StringBuilder();

        for (String iterator : objects)
        {
            DelimiterValidator.requireNoDelimiter(iterator, delimiter);
        }

        boolean skipDelimiter = true;

        for (String object : objects)
        {
            if (!skipDelimiter)
            {
                buffer.append(delimiter);
            }
            buffer.append(object);
            skipDelimiter = false;
        }
        return buffer.toString();
    }

    /**
     * Joins the specified range of a list of objects.
     */
    public static String joinRange(List<String> objects, int minIndex, int maxIndex, char delimiter)
    {
        // Skip
        if (objects == null)
        {
            return null;
        }

        if(minIndex > maxIndex)
            throw new IllegalArgumentException((new StringBuilder()).append(MESSAGES[2]).append(minIndex).append(MESSAGES[1]).append(maxIndex).toString());
        if(maxIndex >= objects.size())
            throw new IllegalArgumentException((new StringBuilder()).append(MESSAGES[0]).append(maxIndex).append(MESSAGES[3]).append(objects.size()).toString());
        StringBuilder buffer = new StringBuilder();
        boolean skipDelimiter = true;
        for(int i = minIndex ; i <= maxIndex; i++)
        {
            String object = objects.get(i);
            DelimiterValidator.requireNoDelimiter(object, delimiter);
            if(!skipDelimiter)
                buffer.append(delimiter);
            buffer.append(object);
            skipDelimiter = false;
        }

        return buffer.toString();
    }

    /**
     * Splits a string with delimited parts into an array of strings. The supplied string should be
     * capable of being reconstituted by {@link #join(String[])}.
     *
     * @param str The string to split; null returns null.
     * @return The strings split from the argument.
     */
    public static String[] split(String str)
    {
        return splitWith(str, SEPARATOR_STRING);
    }

    /**
     * Splits a string with delimited parts into an array of strings. The supplied string should be
     * capable of being reconstituted by {@link #join(String[])}.
     *
     * @param str The string to split; null returns {@code def}.
     * @param def The default value to be returned when <tt>str == null</tt>.
     * @return The strings split from the argument or {@code def} if <tt>str == null</tt>.
     */
    public static String[] splitOrDefault(String str, String[] def)
    {
        String[] parts = splitWith(str, SEPARATOR_STRING);
        return parts == null ? def : parts;
    }

    /**
     * Splits a string using {@link StringSplitter}'s splitTokens. Null returns null.
     *
     * @param str The string to split; null returns null.
     * @return The split tokens.
     */
    public static String[] splitWith(String str, String separator)
    {
        // Skip
        if (str == null)
        {
            return null;
        }

        str = str.trim();

        // Return immediately for empty strings
        if (0 == str.length())
        {
            return EMPTY_STRINGS;
        }

        return StringSplitter.splitTokens(str, separator);
    }

    public static String[] splitOrEmpty(String str)
    {
        String[] split = split(str);
        return split == null ? EMPTY_STRINGS : split;
    }

    /**
     * Splits a string using {@link StringSplitter}'s splitTokens. Null returns an empty array.
     *
     * @param str The string to split; null returns EMPTY STRINGS.
     * @return The split tokens.
     */
    public static String[] splitWithChar(String str, char separator)
    {
        String[] split = splitWith(str, separator +"");
        return split == null ? EMPTY_STRINGS : split;
    }

    public static String joinLongs(Collection<Long> longs, char delimiter)
    {
        // Skip
        if (longs == null)
        {
            return null;
        }

        StringBuilder buff = new StringBuilder();

        boolean hasLength = false;
        for (Long iterator : longs)
        {
            if (hasLength)
            {
                buff.append(delimiter);
            }

            buff.append(iterator.longValue());
            hasLength = true;
        }

        return buff.toString();
    }

    public static void printJoinDemo(String[] args)
    {
        String joined = join("", "");
        System.out.println(joined);
        System.out.println(split(joined).length);
    }
}
