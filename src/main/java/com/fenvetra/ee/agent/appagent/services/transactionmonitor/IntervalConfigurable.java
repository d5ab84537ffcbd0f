/*
 * Lets a periodic task be given a new run interval.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

public interface IntervalConfigurable {

	public abstract void setInterval(int interval);

}
