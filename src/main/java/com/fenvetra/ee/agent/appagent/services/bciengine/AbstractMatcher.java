package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.util.AgentLogger2;

import java.util.List;

public abstract class AbstractMatcher<T>
implements MatchHandler {
    public boolean collect(List<PooledMessage> list, T t, String string, String string2, AgentLogger2 agentLogger2, int n) {
        return false;
    }
}
