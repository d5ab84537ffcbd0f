package com.fenvetra.ee.controller.api.dto;

@SerializationOptions(enabled = true)
public interface ILogAppenderConfig extends SingularitySerializable
{
	/**
	 * Returns the log pattern for the log appender
	 * identified by appenderName.
	 *
	 * @param appenderName name of the appender for which we need pattern
	 * @return log pattern.
	 */
	public String getPatternForAppender(String appenderName);


	/**
	 * @return name of the logging framework.
	 */
	public String getFrameworkName();
}
