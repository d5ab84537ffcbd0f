/*
 * Children start as an empty array that TrieBase replaces with a larger copy on each insert,
 * keeping it sorted.
 */
package com.fenvetra.ee.agent.util;

/**
 * A node of a {@link TrieBase}: its character, its children sorted by character, and whether a string ends here.
 */
final class TrieNode
{
    final char value;
    TrieNode[] children = new TrieNode[0];
    boolean terminal;

    TrieNode(char value)
    {
        this.value = value;
    }
}
