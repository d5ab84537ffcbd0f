/*
 * A scheduled task that, on every run, asks the TransactionMonitorService given at construction to
 * refresh its definitions.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

import com.fenvetra.ee.util.javaspecific.ScheduledTask;

class ActionRunnable implements ScheduledTask {
    ActionRunnable(TransactionMonitorService service) {
        this.target = service;
    }

    public void run() {
        target.refreshDefinitions();
    }

    final TransactionMonitorService target;

}
