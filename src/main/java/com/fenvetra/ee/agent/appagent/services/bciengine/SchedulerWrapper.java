package com.fenvetra.ee.agent.appagent.services.bciengine;

/**
 * A scheduler made by {@link BciFactory#createWrapper}.
 */
public interface SchedulerWrapper
{
}
