package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

import java.util.Set;

/**
 * Takes the values that the {@link MonitorConfigStore} holds under the key it is registered for.
 */
public interface MonitorHandler {

	/**
	 * @param key the key the values are stored under
	 * @param values the values read from the configuration file or found by the rescan
	 */
	void applyValues(String key, Set<String> values);
}
