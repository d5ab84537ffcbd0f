/*
 * A scheduled task that switches the transform service off when it runs.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.util.javaspecific.ScheduledTask;

/**
 * Ends the use of the worker pool once its time is up: later transformations run inline.
 */
class ExecutorTimeoutTask implements ScheduledTask
{
    private final ClassTransformService service;

    ExecutorTimeoutTask(ClassTransformService service)
    {
        this.service = service;
    }

    /**
     * Nothing here turns the service back on, and running the task twice leaves it off.
     */
    public void run()
    {
        service.setEnabled(false);
    }
}
