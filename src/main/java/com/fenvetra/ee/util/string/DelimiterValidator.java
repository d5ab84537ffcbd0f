/*
 * Rejects any string that contains a given delimiter character, so joined output can later be
 * split back into the same parts. The error text is assembled from messages that are stored masked
 * and restored once, in the static block.
 */
package com.fenvetra.ee.util.string;

class DelimiterValidator
{
    private static final String[] MESSAGES;

    static
    {
        String[] messages = new String[2];
        messages[0] = unmask("");
        messages[1] = unmask("");
        MESSAGES = messages;
    }


    private DelimiterValidator()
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
            // The key cycles every five characters, so the char at position i is XORed with the
            // key for i mod 5; for example, index 7 uses the case-2 key, 98.
            switch (i % 5)
            {
                case 0:
                    key = 98;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 11;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static void requireNoDelimiter(String input, char delimiter)
    {
        // A null input throws NullPointerException here, because indexOf is called on it directly;
        // an occurrence at any index, including 0, fails.
        if(input.indexOf(delimiter) != -1)
            throw new IllegalArgumentException((new StringBuilder()).append(MESSAGES[1]).append(input).append(MESSAGES[0]).append(delimiter).toString());
        else
            return;
    }
}
