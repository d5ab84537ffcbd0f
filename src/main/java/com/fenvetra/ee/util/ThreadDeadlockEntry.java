/*
 * Immutable key-value pair for one deadlocked thread: its name, and its lock and stack text.
 */
package com.fenvetra.ee.util;

import java.util.AbstractMap;

/**
 * One thread of a deadlock: its name as key, its lock and stack as value.
 */
public class ThreadDeadlockEntry extends AbstractMap.SimpleImmutableEntry<String, String>
{
    public ThreadDeadlockEntry(String key, String value)
    {
        super(key, value);
    }
}
