package com.fenvetra.ee.util.javaspecific;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The agent's concurrent hash map.
 */
public class ConcurrentHashMapImpl<K, V> extends ConcurrentHashMap<K, V>
{
}
