/*
 * Holds the task scheduler and the bytecode engine it is built with, both fixed at construction,
 * and adds no methods of its own to the SchedulerWrapper type, so it only carries these two
 * references.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501;

import com.fenvetra.ee.agent.appagent.services.bciengine.BciEngine;
import com.fenvetra.ee.agent.appagent.services.bciengine.SchedulerWrapper;
import com.fenvetra.ee.agent.appagent.services.bciengine.TaskScheduler;

/**
 * The ASM engine's scheduler.
 */
public class AsmSchedulerWrapper implements SchedulerWrapper
{
    private final TaskScheduler scheduler;
    private final BciEngine engine;

    public AsmSchedulerWrapper(TaskScheduler scheduler, BciEngine engine)
    {
        this.scheduler = scheduler;
        this.engine = engine;
    }
}
