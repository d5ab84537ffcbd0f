/*
 * Checks that EscapedTokenizer splits on comma and semicolon unless they are escaped with a
 * backslash, drops empty pieces and can return the delimiters themselves. It also checks that
 * escape produces text that tokenizes back to the original.
 */
package com.fenvetra.ee.util.string;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class EscapedTokenizerTest
{
    private static List<String> tokens(String input, boolean returnDelimiters)
    {
        EscapedTokenizer tokenizer = new EscapedTokenizer(input, ",;", returnDelimiters, '\\');
        List<String> tokens = new ArrayList<String>();
        while (tokenizer.hasMore()) {
            tokens.add(tokenizer.next());
        }
        return tokens;
    }

    @Test
    void splitsOnUnescapedDelimitersAndSkipsEmptyPieces()
    {
        // In the input a\,b,,c;d\\e the escaped comma stays inside its token without the
        // backslash. The double comma yields no empty token, and the escaped backslash becomes a
        // single backslash.
        assertEquals(Arrays.asList("a,b", "c", "d\\e"), tokens("a\\,b,,c;d\\\\e", false));
        assertEquals(Arrays.asList("a", ",", "b"), tokens("a,b", true));
        assertEquals(Arrays.asList(), tokens("", false));
    }

    @Test
    void escapedTextTokenizesBackToTheOriginal()
    {
        String original = "x,y\\z";
        String escaped = EscapedTokenizer.escape(original, ",;", '\\');
        assertEquals("x\\,y\\\\z", escaped);
        // The escaped text ends at the unescaped semicolon, so the original comes back as one
        // token followed by next.
        assertEquals(Arrays.asList(original, "next"), tokens(escaped + ";next", false));
    }
}
