/*
 * Adapts a java.util.StringTokenizer to Tokenizer, with every method passing straight through;
 * countTokens counts what is left without advancing, and a null string fails at construction.
 */
package com.fenvetra.ee.util.string;

import com.fenvetra.ee.util.spi.Tokenizer;

import java.util.StringTokenizer;

/**
 * A {@link Tokenizer} over a {@link StringTokenizer}.
 */
class StringTokenizerImpl implements Tokenizer {

    private final StringTokenizer tokenizer;

    StringTokenizerImpl(String s, String delimiters) {
        this.tokenizer = new StringTokenizer(s, delimiters);
    }

    public boolean hasMoreElements() {
        return tokenizer.hasMoreElements();
    }

    public boolean hasMoreTokens() {
        return tokenizer.hasMoreTokens();
    }

    public String nextToken() {
        return tokenizer.nextToken();
    }

    public int countTokens() {
        return tokenizer.countTokens();
    }
}
