/*
 * Supplies a fixed framework name for an appender config. The name is unmasked once at class load
 * by decode and returned unchanged by getFrameworkName.
 */
package com.fenvetra.ee.controller.api.dto;

@SerializationOptions(enabled = true)
public class Log4jAppenderConfig extends ALogAppenderConfig
{
	private static final long serialVersionUID = 1L;
	private static final String FRAMEWORK_NAME = decode("");

	// Reverses the XOR masking of the string constant
	private static String decode(String masked)
	{
		char[] chars = masked.toCharArray();
		// Keys repeat with period five; index 5 wraps back to the case 0 key, 2.
		for (int index = 0; index < chars.length; index++)
		{
			int key;
			switch (index % 5)
			{
				case 0:
					key = 2;
					break;
				case 1:
					key = 71;
					break;
				case 2:
					key = 61;
					break;
				case 3:
					key = 16;
					break;
				default:
					key = 19;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

	@Override
	public String getFrameworkName()
	{
		return FRAMEWORK_NAME;
	}
}
