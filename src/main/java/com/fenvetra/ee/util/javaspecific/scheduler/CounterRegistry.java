/*
 * Holds one static ConcurrentHashMap of AtomicInteger counters keyed by name. counters() hands out
 * that live map, so callers add names and change counts without any lock.
 */
package com.fenvetra.ee.util.javaspecific.scheduler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The scheduler's named counters, which {@link CounterDumpTask} prints and resets.
 */
final class CounterRegistry
{
	private static final Map<String, AtomicInteger> counters = new ConcurrentHashMap<String, AtomicInteger>();

	private CounterRegistry()
	{
	}

	static Map<String, AtomicInteger> counters()
	{
		return counters;
	}
}
