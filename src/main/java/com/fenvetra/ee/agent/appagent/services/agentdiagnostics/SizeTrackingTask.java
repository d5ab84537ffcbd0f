package com.fenvetra.ee.agent.appagent.services.agentdiagnostics;

import com.fenvetra.ee.util.javaspecific.ScheduledTask;

// Resynchronizes the pending count with the sizes of the tracking maps
class SizeTrackingTask implements ScheduledTask {
    final AgentDiagnostics diagnostics;

    SizeTrackingTask(AgentDiagnostics diagnostics) {
        this.diagnostics = diagnostics;
    }

    public void run() {
        AgentDiagnostics.getPendingCount().set(AgentDiagnostics.getTrackedObjects().size()+AgentDiagnostics.getFilteredObjects().size()+AgentDiagnostics.getFieldLabels(diagnostics).size());
    }
}
