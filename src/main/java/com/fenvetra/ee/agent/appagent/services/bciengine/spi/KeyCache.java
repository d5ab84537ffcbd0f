/*
 * Holds a concurrent map from string keys to Boolean flags plus a read-only live view of its keys;
 * only code able to pass a Placeholder can build one.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class KeyCache {
    
    public final Map<String, Boolean> cache = new ConcurrentHashMap<String, Boolean>();
    public final Set<String> keys = Collections.unmodifiableSet(cache.keySet());
    
    private KeyCache(){
    }

    KeyCache(Placeholder placeholder) {
        this();
    }
}
