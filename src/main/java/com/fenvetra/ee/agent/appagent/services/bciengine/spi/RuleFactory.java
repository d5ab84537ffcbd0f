/*
 * Turns RuleDefinitions into instrumentation callbacks: toBinding normalizes each argument and the
 * value through NameConverter into a MethodSignature, toRule wraps one signature in a
 * SingleMethodMatcher, and toRuleGroup collects signatures into a MethodSetMatcher.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.util.AgentFlags;

import java.util.List;

public class RuleFactory {

	public static InstrumentationCallback toRuleGroup(List<RuleDefinition> definitions) {
		int flag = AgentFlags.loopGuard;
		// Sized to the full list; if the loop stops early, the later slots stay null.
		MethodSignature[] bindings = new MethodSignature[definitions.size()];
		int i = 0;
		for (RuleDefinition definition : definitions) {
			bindings[i++] = toBinding(definition);
			// stops after the first definition when the flag is set
			if (flag != 0) break;
		}
		return new MethodSetMatcher(bindings);
	}
	
	public static MethodSignature toBinding(RuleDefinition definition) {
		String[] arguments = new String[definition.getArguments().size()];
		
		int i = 0;
		for (String arg : definition.getArguments()) {
			arguments[i++] = NameConverter.normalizeName(arg);
		}
		
		// The definition's value becomes the signature's return type, normalized the same way as
		// the arguments.
		String returnType = NameConverter.normalizeName(definition.getValue());
		
		return new MethodSignature(definition.getName(), returnType, arguments);
	}
	
	public static InstrumentationCallback toRule(RuleDefinition definition) {
		return new SingleMethodMatcher(toBinding(definition));
	}
	
}
