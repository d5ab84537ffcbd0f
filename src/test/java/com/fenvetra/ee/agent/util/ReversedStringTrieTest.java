/*
 * Checks ReversedStringTrie: endsWithAny is true when any stored string ends the input, and
 * containsExact only for a whole stored string. Built from a and b, it does not contain ab.
 */
package com.fenvetra.ee.agent.util;

import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ReversedStringTrieTest
{
    @Test
    void matchesSuffixesAndWholeStrings()
    {
        ReversedStringTrie trie = new ReversedStringTrie(new String[]{"Impl", "Service", "ice"});
        assertTrue(trie.endsWithAny("OrderServiceImpl"));
        assertTrue(trie.endsWithAny("Advice"));
        assertFalse(trie.endsWithAny("Servic"));
        assertTrue(trie.containsExact("Service"));
        assertFalse(trie.containsExact("OrderService"));
        assertFalse(new ReversedStringTrie(Arrays.asList("a", "b")).containsExact("ab"));
    }
}
