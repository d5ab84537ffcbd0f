/*
 * Splits a string into tokens on any of a set of delimiter characters, where an escape character
 * makes the following delimiter or escape char literal. Parsing is one token ahead: the
 * constructor and each next() call run parseNext, which advances the shared position through the
 * input, and hasMore reports whether a token is waiting. The static escape method produces input
 * that this parsing turns back into the original text.
 */
package com.fenvetra.ee.util.string;

public class EscapedTokenizer
{
    private final String input;
    private final String delimiters;
    private final boolean returnDelimiters;
    private final char escapeChar;

    private boolean escaped;
    private int position;
    private String nextToken;

    public EscapedTokenizer(String input, String delimiters, boolean returnDelimiters, char escapeChar)
    {
        this.input = input;
        this.delimiters = delimiters;
        this.returnDelimiters = returnDelimiters;
        this.escapeChar = escapeChar;


        // Prefetching here means that a null input fails in the constructor, and hasMore is
        // already correct before the first next().
        nextToken = parseNext();
    }

    public String next()
    {
        String token = nextToken;
        nextToken = parseNext();

        return token;
    }

    private String parseNext()
    {
        StringBuilder nextToken = null;
        doHuntForChar:
        while (position < input.length())
        {
            // The escape flag is reset on each outer pass, so an escape never carries across a
            // token boundary.
            escaped = false;
            hunt:
            while (position < input.length())
            {
                char nextChar = input.charAt(position);
                if (isDelimiter(nextChar))
                {
                    // escaped is only true after the escape char was appended, so nextToken is
                    // non-null here; for example, "a\,b" with ',' as delimiter yields "a,b".
                    if (escaped)
                    {
                        // Replace last char with delimiter unescaped.
                        nextToken.setCharAt(nextToken.length() - 1, nextChar);
                        escaped = false;
                    }
                    else
                    {
                        // Found our (next) token
                        if (returnDelimiters)
                        {
                            // position is not advanced, so the delimiter is returned as its own
                            // one-char token on the next call.
                            if (nextToken != null)
                            {
                                // we haven't returned a token yet
                                break hunt;
                            }

                            // Otherwise return delimiter as a token
                            nextToken = new StringBuilder();
                            nextToken.append(nextChar);
                            ++position;
                            break hunt;
                        }

                        // We're done with the token
                        ++position;
                        break hunt;
                    }
                }
                else if (nextChar == escapeChar && escaped)
                {
                    // The second of two escape chars is dropped, so "a\\b" yields "a\b".
                    escaped = false;
                }
                else
                {
                    if (null == nextToken)
                    {
                        nextToken = new StringBuilder();
                    }
                    nextToken.append(nextChar);

                    // An escape char followed by an ordinary char stays in the token, for example
                    // "\x" stays "\x".
                    escaped = (nextChar == escapeChar);
                }

                ++position;
            }

            // When a delimiter comes with no token collected, the outer loop continues, so without
            // returnDelimiters "a,,b" gives only "a" and "b".
            if (null != nextToken)
            {
                break doHuntForChar;
            }
        }

        return null == nextToken ? null : nextToken.toString();
    }

    public boolean hasMore()
    {
        return nextToken != null;
    }

    private boolean isDelimiter(char c)
    {
        return containsChar(c, delimiters);
    }

    private static boolean containsChar(char c, String string)
    {
        return string.indexOf(c) >= 0;
    }

    /**
     * Puts the escape char before each delimiter and escape char, for example "a,b" becomes "a\,b"
     * with ',' as delimiter.
     */
    public static String escape(String s, String delimiters, char escapeChar)
    {
        StringBuilder escaped = new StringBuilder();

        char[] characters = s.toCharArray();
        for (char c : characters)
        {
            if (containsChar(c, delimiters) || c == escapeChar)
            {
                escaped.append(escapeChar);
            }

            escaped.append(c);
        }

        return escaped.toString();
    }
}
