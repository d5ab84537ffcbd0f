/*
 * Splits strings with java.util.StringTokenizer, so runs of delimiters never produce empty tokens,
 * and builds one alternation Pattern from a collection of parts.
 */
package com.fenvetra.ee.util.string;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * Splits strings into tokens, and joins names into one pattern.
 */
public class StringSplitter {

    private StringSplitter() {
    }

    /**
     * @return the tokens of {@code s} between any of the {@code delimiters} characters; empty tokens are skipped
     */
    public static String[] splitTokens(String s, String delimiters) {
        // "a,,b" with "," gives ["a", "b"]; a null string throws NullPointerException.
        return toArray(new StringTokenizer(s, delimiters));
    }

    /**
     * @return the tokens of {@code s} between whitespace
     */
    public static String[] split(String s) {
        // StringTokenizer's default delimiters are space, tab, newline, carriage return and form
        // feed.
        return toArray(new StringTokenizer(s));
    }

    /**
     * @return the tokens of {@code s} between any of the {@code delimiters} characters
     */
    public static String[] split(String s, String delimiters) {
        return splitTokens(s, delimiters);
    }

    private static String[] toArray(StringTokenizer tokenizer) {
        List<String> tokens = new ArrayList<String>();
        while (tokenizer.hasMoreTokens()) {
            tokens.add(tokenizer.nextToken());
        }
        return tokens.toArray(new String[tokens.size()]);
    }

    /**
     * Joins the given parts into one pattern that matches any of them.
     *
     * @param parts   the alternatives
     * @param literal true to match each part as plain text, false to take it as a regular expression
     */
    public static Pattern toPattern(Collection<String> parts, boolean literal) {
        StringBuilder regex = new StringBuilder();
        for (String part : parts) {
            if (regex.length() > 0) {
                regex.append('|');
            }
            // Each part sits in a non-capturing group, so its own | stays inside it; ["a.b", "c"]
            // as literals gives (?:\Qa.b\E)|(?:\Qc\E). An empty collection compiles an empty
            // pattern, which matches the empty string anywhere. An invalid non-literal part throws
            // PatternSyntaxException.
            regex.append("(?:").append(literal ? Pattern.quote(part) : part).append(')');
        }
        return Pattern.compile(regex.toString());
    }
}
