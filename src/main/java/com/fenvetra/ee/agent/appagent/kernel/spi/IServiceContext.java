/*
 * Gives a service the kernel's executor for timed tasks.
 */
package com.fenvetra.ee.agent.appagent.kernel.spi;

import com.fenvetra.ee.util.spi.TimedTaskExecutor;

/**
 * What the kernel hands a service it runs.
 */
public interface IServiceContext
{
    TimedTaskExecutor getTimedTaskExecutor();
}
