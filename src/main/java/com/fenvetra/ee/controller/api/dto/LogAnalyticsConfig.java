/*
 * Carries a set of log appender configs as one array; the accessors store and return that array
 * itself, not a copy.
 */
package com.fenvetra.ee.controller.api.dto;

@SerializationOptions(enabled = true)
public class LogAnalyticsConfig implements SingularitySerializable
{

	private static final long serialVersionUID = 1L;

	private ILogAppenderConfig[] logAppenderConfigs;


	public ILogAppenderConfig[] getLogAppenderConfigs()
	{
		return logAppenderConfigs;
	}


	public void setLogAppenderConfigs(ILogAppenderConfig[] logAppenderConfigs)
	{
		this.logAppenderConfigs = logAppenderConfigs;
	}
}
