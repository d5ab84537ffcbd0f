package com.fenvetra.ee.util.spi;

/**
 * Hands out the tokens of a string one by one.
 */
public interface Tokenizer
{
    boolean hasMoreElements();
    boolean hasMoreTokens();

    /**
     * @return the next token
     */
    String nextToken();

    /**
     * @return the number of tokens left
     */
    int countTokens();
}
