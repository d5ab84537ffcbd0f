package com.fenvetra.ee.util.string;

import com.fenvetra.ee.util.spi.TaskStatus;

import java.util.StringTokenizer;

/**
 * A {@link TaskStatus} over a {@link StringTokenizer}: {@code isActive()} tells whether a token
 * is left, {@code getName()} returns the next token and {@code getPriority()} counts those left.
 */
class StringTokenizerImpl implements TaskStatus {

    private final StringTokenizer tokenizer;

    StringTokenizerImpl(String s, String delimiters) {
        this.tokenizer = new StringTokenizer(s, delimiters);
    }

    public boolean isReady() {
        return tokenizer.hasMoreElements();
    }

    public boolean isActive() {
        return tokenizer.hasMoreTokens();
    }

    public String getName() {
        return tokenizer.nextToken();
    }

    public int getPriority() {
        return tokenizer.countTokens();
    }
}
