/*
 * Keeps strings reversed in a TrieBase so that suffix questions become walks from the root. Both
 * queries read the subject from its last character backwards and descend one child per character.
 * Each child is found by binary search on the char value, which needs each node's children sorted
 * ascending. A terminal node marks the end of a stored string.
 */
package com.fenvetra.ee.agent.util;

import java.util.Collection;

/**
 * A trie implementation, which stores its content as reversed {@link String}s.
 */
public class ReversedStringTrie extends TrieBase implements StringMatcher
{
    ReversedStringTrie(final String[] strings)
    {
        // Reversal happens before the superclass builds the nodes, so "abc" is stored as "cba".
        super(reverseStrings(strings));
    }

    ReversedStringTrie(final Collection<String> items)
    {
        super(reverseStrings(items));
    }

    /**
     * Test whether the input string ends with any string in this trie.
     *
     * @param subject input string.
     * @return true, iff a contained string is a suffix of the input string.
     */
    public boolean endsWithAny(final String subject)
    {
        boolean match = false;
        TrieNode n = root;

        for (int i = subject.length() - 1; i >= 0; i--)
        {
            // Tested before the next character is read, so a stored string shorter than the
            // subject stops the walk. With "ing" stored, "sing" is terminal after g, n, i and
            // returns true without reading 's'.
            if (n.terminal)
            {
                match = true;
                break;
            }
            else
            {
                final char c = subject.charAt(i);

                int left = 0;
                int right = n.children.length - 1;
                boolean found = false;

                while (left <= right)
                {
                    // The unsigned shift halves the sum correctly even if left + right overflows
                    // int.
                    final int mid = (left + right) >>> 1;
                    final char midValue = n.children[mid].value;

                    if (midValue < c)
                    {
                        left = mid + 1;
                    }
                    else if (midValue > c)
                    {
                        right = mid - 1;
                    }
                    else
                    {
                        n = n.children[mid];
                        match = n.terminal;
                        found = true;
                        break;
                    }
                }

                if (!found)
                {
                    // A missing child means no stored string is a suffix, since any terminal node
                    // on the path would already have ended the walk.
                    return false;
                }
            }
        }

        // For a non-empty subject, match already holds the last node's terminal flag, so this only
        // decides the empty subject, which matches if the root is terminal.
        if (!match && n.terminal)
        {
            match = true;
        }
        return match;
    }

    /**
     * Test whether the input string matches a complete string in this trie exactly.
     *
     * @param subject input string.
     * @return true, iff input string is contained.
     */
    public boolean containsExact(final String subject) 
    {
        // Each character must have a child and the last node must be terminal. With "sing" stored,
        // both "ing" and "using" return false.
        TrieNode n = root;

        for (int i = subject.length() - 1; i >= 0; i--)
        {
            final char c = subject.charAt(i);

            int left = 0;
            int right = n.children.length - 1;
            boolean found = false;

            while (left <= right)
            {
                final int mid = (left + right) >>> 1;
                final char midValue = n.children[mid].value;

                if (midValue < c)
                {
                    left = mid + 1;
                }
                else if (midValue > c)
                {
                    right = mid - 1;
                }
                else
                {
                    n = n.children[mid];
                    found = true;
                    break;
                }
            }

            if (!found)
            {
                return false;
            }
        }
        return n.terminal;
    }

    private static String[] reverseStrings(final String[] items)
    {
        final String[] reversed = new String[items.length];

        int j = 0;
        for (final String item : items)
        {
            final StringBuilder buf = new StringBuilder(item);
            reversed[j] = buf.reverse().toString();
            j++;
        }

        return reversed;
    }

    private static String[] reverseStrings(final Collection<String> items)
    {
        final String[] reversed = new String[items.size()];
        int i = 0;

        for (final String item : items)
        {
            final StringBuilder buf = new StringBuilder(item);
            reversed[i++] = buf.reverse().toString();
        }

        return reversed;
    }
}
