/*
 * Gives matchers a default collect that adds nothing to the list and returns false, meaning no
 * match.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.util.LogStore;

import java.util.List;

public abstract class AbstractMatcher<T>
implements MatchHandler {
    public boolean collect(List<PooledMessage> list, T t, String string, String string2, LogStore logStore, int n) {
        return false;
    }
}
