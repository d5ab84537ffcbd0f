/*
 * A periodic job: each run refreshes Config, then notifies the factory if one was given. schedule
 * uses Config.refreshIntervalSeconds as both the first delay and the period; restart cancels and
 * reschedules, picking up the current interval.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.util.javaspecific.ScheduledTask;
import com.fenvetra.ee.util.spi.ScheduledTaskHandle;
import com.fenvetra.ee.util.spi.TimedTaskExecutor;
import com.fenvetra.ee.util.spi.AgentTimeUnit;

class RepeatingTask implements ScheduledTask {

    private final TimedTaskExecutor executor;
    private final DiagnosticsFactory factory;

    RepeatingTask(TimedTaskExecutor executor, DiagnosticsFactory factory) {
        this.executor = executor;
        this.factory = factory;
    }

    private ScheduledTaskHandle handle;



    /**
     * Refreshes the configuration, then notifies the factory if one is set.
     */
    public void run() {
        Config.refresh();
        if (factory != null) {
            factory.onRefresh();
        }
    }

    void restart() {
        // Does nothing before the first schedule call. cancel(false) lets a refresh already in
        // progress finish.
        if (handle != null) {
            handle.cancel(false);
            schedule();
        }
    }

    void schedule() {
        handle = executor.schedule(this, Config.refreshIntervalSeconds, Config.refreshIntervalSeconds, AgentTimeUnit.SECONDS);
    }
}
