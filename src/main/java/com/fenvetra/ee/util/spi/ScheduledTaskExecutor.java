/*
 * Combines timed scheduling and task-acceptance filtering in one executor contract, adding
 * priority, logger, pause and resume, and listener registration.
 */
package com.fenvetra.ee.util.spi;

import com.fenvetra.ee.util.javaspecific.scheduler.SchedulerListener;
import com.fenvetra.ee.util.logging.AgentLogger;

public interface ScheduledTaskExecutor extends TimedTaskExecutor, TaskFilter
{
    void setPriority(int priority);

    void setLogger(AgentLogger logger);

    void pause();

    void resume();

    void addListener(SchedulerListener listener);
}
