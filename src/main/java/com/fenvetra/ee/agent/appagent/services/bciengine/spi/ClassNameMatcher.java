/*
 * Sets up an interceptor configuration that selects classes by name, optionally narrowed by
 * further rules. Each base constructor records the name match and adds a rule on the dotted class
 * name. It then sets an always-matching scope and adds a rule on the slash-separated internal form
 * and a NameExcludingRule. Every other constructor runs a base constructor through this(...)
 * before adding its one extra filter, rule, rule group, string match or name set.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.util.collections.CollectionUtils;

import java.util.List;
import java.util.Set;

public class ClassNameMatcher extends InterceptorConfig {
	private static final MethodContextRule defaultHandler = new GenericClassMatcher();
	private static final ContextRule alwaysMatch = new AlwaysMatchRule();

	/**
	 * The match on the dotted name as passed in, returned unchanged by getStringMatch; the
	 * internal-name rule gets its own translated match.
	 */
	private StringMatch stringMatch;

	public ClassNameMatcher(String triggerName) {
		stringMatch = new StringMatch(StringMatchType.EQUALS, triggerName);
		add(new ClassNameRule(stringMatch));
		setScope(alwaysMatch);
		// Internal names use slashes, so for example com.foo.Bar is also matched as com/foo/Bar.
		add(new ClassInternalNameRule(new StringMatch(StringMatchType.EQUALS, triggerName.replace(".", "/"))));
		add(new NameExcludingRule());
	}

	public ClassNameMatcher(String triggerName, ClassFilter classFilter) {
		this(triggerName);
		setClassFilter(classFilter);
	}

	public ClassNameMatcher(String triggerName, List<RuleDefinition> rules) {
		this(triggerName);
		add(RuleFactory.toRuleGroup(rules));
	}

	public ClassNameMatcher(String triggerName, RuleDefinition rule) {
		this(triggerName);
		add(RuleFactory.toRule(rule));
	}

	public ClassNameMatcher(String triggerName, StringMatch additional) {
		this(triggerName);
		add(new StringMatchRule(additional));
	}

	public ClassNameMatcher(String className, Rule methodRule) {
		this(className);
		add(methodRule);
	}

	public ClassNameMatcher(String className, StringMatch additional, boolean requireType) {
		this(className);
		add(new StringMatchRule(additional, requireType));
	}

	public ClassNameMatcher(StringMatch triggerName) {
		this.stringMatch = triggerName;
		add(new ClassNameRule(triggerName));
		setScope(alwaysMatch);
		StringMatch translated = triggerName.deepCopy();
		// A regex keeps its pattern untouched, because replacing '.' would turn a
		// match-any-character into a literal slash; other match types get dots turned into
		// slashes.
		if (triggerName.getMatchType() != StringMatchType.REGEX) {
			translated = new StringMatch(triggerName.getMatchType(), triggerName.getMatchPattern().replace(".", "/"));
		}
		add(new ClassInternalNameRule(translated));
		add(new NameExcludingRule());
	}

	public ClassNameMatcher(StringMatch triggerName, List<RuleDefinition> rules) {
		this(triggerName);
		add(RuleFactory.toRuleGroup(rules));
	}

	public ClassNameMatcher(StringMatch triggerName, RuleDefinition rule) {
		this(triggerName);
		add(RuleFactory.toRule(rule));
	}

	public ClassNameMatcher(StringMatch triggerName, Set<String> additional) {
		this(triggerName);
		add(new NameSetMatcher(additional));
	}

	public ClassNameMatcher(StringMatch triggerName, StringMatch additional) {
		this(triggerName);
		add(new StringMatchRule(additional));
	}

	/**
	 * Method names from the array become a set through CollectionUtils.toSet and are matched by a
	 * NameSetMatcher.
	 */
	public ClassNameMatcher(String className, String[] methods) {
		this(className);
		Set<String> set = CollectionUtils.toSet(methods);
		add(new NameSetMatcher(set));
	}

	public StringMatch getStringMatch() {
		return stringMatch;
	}
}
