/*
 * The constructor inserts each string by walking from the root and creating missing children, then
 * marks the end node terminal. A duplicate string changes nothing, and an empty string marks the
 * root.
 */
package com.fenvetra.ee.agent.util;

import java.util.Arrays;

/**
 * A trie of strings; each node's children are sorted by character, for binary search.
 */
abstract class TrieBase
{
    final TrieNode root = new TrieNode('\0');

    TrieBase(final String[] strings)
    {
        for (final String string : strings)
        {
            TrieNode n = root;
            for (int i = 0; i < string.length(); i++)
            {
                n = child(n, string.charAt(i));
            }
            n.terminal = true;
        }
    }

    private static TrieNode child(final TrieNode parent, final char c)
    {
        int left = 0;
        int right = parent.children.length;
        while (left < right)
        {
            // The unsigned shift keeps the midpoint correct even if the sum overflowed.
            final int mid = (left + right) >>> 1;
            if (parent.children[mid].value < c)
            {
                left = mid + 1;
            }
            else
            {
                right = mid;
            }
        }
        if (left < parent.children.length && parent.children[left].value == c)
        {
            return parent.children[left];
        }
        final TrieNode node = new TrieNode(c);
        // Inserting b into children [a, c]: left is 1, the copy is [a, c, null], the shift makes
        // it [a, c, c], and slot 1 becomes b, giving [a, b, c].
        final TrieNode[] children = Arrays.copyOf(parent.children, parent.children.length + 1);
        System.arraycopy(children, left, children, left + 1, parent.children.length - left);
        children[left] = node;
        parent.children = children;
        return node;
    }
}
