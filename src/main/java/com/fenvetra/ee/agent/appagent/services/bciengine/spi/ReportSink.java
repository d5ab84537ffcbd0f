/*
 * Receives a target, a name, a filter context and an event type.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

public interface ReportSink {
	public abstract void report(BciTarget target, String name, ClassFilterContext context, int eventType);
}
