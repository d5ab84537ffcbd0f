/*
 * Holds a name, a value and ordered arguments that RuleFactory turns into a method signature;
 * constructors without a value fall back to a shared default built once in the static block.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import java.util.ArrayList;
import java.util.List;

/**
* Rule definition made of a name, a value and a list of arguments.
*/
public class RuleDefinition {
	
	private static String defaultValue;
	
	private String name;
	private String value;
	/**
	 * Starts as a fresh ArrayList; the list-taking constructors replace it with the caller's list,
	 * which getArguments then returns and addArgument mutates.
	 */
	private List<String> arguments = new ArrayList<String>();

	static {
		// XOR-decode the default value text
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			switch (i % 5) {
				case 0:
					chars[i] ^= 42;
					break;
				case 1:
					chars[i] ^= 7;
					break;
				case 2:
					chars[i] ^= 90;
					break;
				case 3:
					chars[i] ^= 63;
					break;
				default:
					chars[i] ^= 3;
					break;
			}
		}
		defaultValue = new String(chars).intern();
	}
	
	public RuleDefinition(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public RuleDefinition(String name, String value, String[] arguments) {
		this.name = name;
		this.value = value;
		// A null array throws here; each element, null included, is appended in order.
		for(String argument : arguments){
			addArgument(argument);
		}
	}
	
	public RuleDefinition(String name, String value, List<String> arguments) {
		this.name = name;
		this.value = value;
		// Passing null leaves arguments null, so addArgument and any caller iterating getArguments
		// would throw.
		this.arguments = arguments;
	}
	
	public RuleDefinition(String name, String[] arguments) {
		this.name = name;
		this.value = defaultValue;
		for(String argument : arguments){
			addArgument(argument);
		}
	}
	
	public RuleDefinition(String name, List<String> arguments) {
		this.name = name;
		this.value = defaultValue;
		this.arguments = arguments;
	}
	
	
	public void addArgument(String argument){
		arguments.add(argument);
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public List<String> getArguments() {
		return arguments;
	}
	
}
