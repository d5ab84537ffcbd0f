/*
 * Repeats a token once for every two characters of an array suffix: "[][]" with token "[" appends
 * "[["; an odd leftover character is dropped.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/**
 * writes the array dimensions of a type name in descriptor form
 */
class BufferAppender
{
    /**
     * appends the token once for each two-character dimension ("[]") of the suffix
     */
    static void append(StringBuffer buf, String suffix, String token)
    {
        for (int i = 0; i < suffix.length() / 2; i++)
        {
            buf.append(token);
        }
    }
}
