/*
 * Gives each thread its own list of pooled messages, created empty on that thread's first use.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import java.util.ArrayList;
import java.util.List;

/**
 * each thread's pool of {@link PooledMessage}s
 */
class MessagePoolLocal extends ThreadLocal<List<PooledMessage>>
{
    protected List<PooledMessage> initialValue()
    {
        return new ArrayList<PooledMessage>();
    }
}
