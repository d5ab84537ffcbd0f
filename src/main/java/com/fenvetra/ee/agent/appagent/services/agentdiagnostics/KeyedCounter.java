/*
 * Counts occurrences per string key under a single label, creating its map lazily on first use.
 * The public count field is separate from the per-key counts, and ordering compares only that
 * count.
 */
package com.fenvetra.ee.agent.appagent.services.agentdiagnostics;

import com.fenvetra.ee.agent.util.AgentFlags;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

class KeyedCounter implements Comparable<KeyedCounter> {

    private Map<String, Integer> keyCounts;
    private String label;
    public AtomicInteger count;
    final CounterRegistry owner;

    public KeyedCounter(CounterRegistry owner, String label) {
        this.owner = owner;
        count = new AtomicInteger(0);
        this.keyCounts = null;
        this.label = label;
    }

    /**
     * The first call for a key stores 1 and returns, unless AgentFlags.enabled is set. Each later
     * call adds one, so calling with "a" twice leaves 2.
     */
    public void increment(String key) {
        if (keyCounts == null) {
            keyCounts = new HashMap<String, Integer>();
        }
        Integer i = keyCounts.get(key);
        if (i == null) {
            keyCounts.put(key, 1);
            if(!AgentFlags.enabled){
            return;
            }
        }
        keyCounts.put(key, i == null ? 1 : i + 1);
    }


    /**
     * Sorts higher counts first: this 3 against other 5 gives 2, so this sorts after the other.
     */
    public int compareTo(KeyedCounter o) {
        return o.count.get()-count.get();
    }

    static String getLabel(KeyedCounter counter) {
        return counter.label;
    }

    static Map getKeyCounts(KeyedCounter counter) {
        return counter.keyCounts;
    }

}
