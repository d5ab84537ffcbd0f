/*
 * Agent diagnostic component that accepts map-valued reports under a DiagnosticTag, plus a flush
 * call.
 */
package com.fenvetra.ee.agent.appagent.services.agentdiagnostics;

import com.fenvetra.ee.agent.appagent.kernel.spi.AgentComponent;

import java.util.Map;

public interface DiagnosticSink extends AgentComponent,  DiagnosticComponent {

    void report(DiagnosticTag tag, Map m);

    void flush();
}
