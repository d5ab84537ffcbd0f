/*
 * Gives a register, reset and commit round over RuleSyncManager, each call going straight to its
 * inherited counterpart: register adds a rule, reset commits what is pending, and commit syncs.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciConfig;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciTarget;
import org.apache.log4j.Logger;

/**
 * Registers a service's own targets with the engine, a round at a time: {@link #reset()} starts a round,
 * {@link #register(BciTarget)} names each target of it, {@link #commit()} applies the targets that are new
 * and removes those of the last round that were not named again.
 */
public class InterceptorBinder extends RuleSyncManager
{
    public InterceptorBinder(Logger logger, BciConfig engine, boolean force)
    {
        super(logger, engine, force);
    }

    public void register(BciTarget target)
    {
        addRule(target);
    }

    /**
     * Takes the targets registered so far as the applied ones and starts a new round.
     */
    public void reset()
    {
        commitPending();
    }

    /**
     * Any failure of the sync reaches the caller as a RegistrationException.
     */
    public void commit() throws RegistrationException
    {
        sync();
    }
}
