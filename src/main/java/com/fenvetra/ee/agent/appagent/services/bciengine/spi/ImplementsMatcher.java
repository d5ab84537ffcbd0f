/*
 * Sets up an interceptor configuration that selects classes by an interface they implement. Each
 * base constructor adds a rule on the dotted interface name and one on its slash form. It then
 * sets the shared match-all rule and adds a NameExcludingRule. The remaining constructors call a
 * base constructor first and then add an extra filter, rule or method-name set, or set their own
 * ReportingMatcher.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.util.collections.CollectionUtils;

import java.util.List;
import java.util.Set;

public class ImplementsMatcher extends InterceptorConfig {
	private static final ReportingMatcher matchAll = new MatchAllRule();

	public ImplementsMatcher(String iface) {
		add(new InterfaceNameRule(new StringMatch(StringMatchType.EQUALS, iface)));
		// The slash form is the internal name, e.g. java.io.Serializable becomes
		// java/io/Serializable.
		add(new InterfaceInternalNameRule(iface.replace(".", "/")));
		setRule(matchAll);
		add(new NameExcludingRule());
	}

		public ImplementsMatcher(String iface, ClassFilter classFilter) {
			this(iface);
			setClassFilter(classFilter);      
		}

	/**
	 * setRule runs after the delegated constructor has already set matchAll, so the caller's rule
	 * is the last one set.
	 */
	public ImplementsMatcher(String iface, ReportingMatcher rule, ClassFilter classFilter) {
		this(iface);
		setClassFilter(classFilter);
		setRule(rule);
	}

	public ImplementsMatcher(String iface, ReportingMatcher rule, StringMatch additional) {
		// Delegates to the String and StringMatch constructor, which adds the StringMatchRule,
		// before setting the given rule.
		this(iface, additional);
		setRule(rule);
	}

	public ImplementsMatcher(String iface, ReportingMatcher rule, RuleDefinition additional) {
		this(iface);
		setRule(rule);
		add(RuleFactory.toRule(additional));
	}

	public ImplementsMatcher(String iface, RuleDefinition rule) {
		this(iface);
		add(RuleFactory.toRule(rule));
	}

	public ImplementsMatcher(String iface, StringMatch additional) {
		this(iface);
		add(new StringMatchRule(additional));
	}

	public ImplementsMatcher(String iface, String[] methods) {
		this(iface);
		Set<String> names = CollectionUtils.toSet(methods);
		add(new NameSetMatcher(names));
	}

	public ImplementsMatcher(String iface, List<RuleDefinition> rules) {
		this(iface);
		add(RuleFactory.toRuleGroup(rules));
	}

	public ImplementsMatcher(StringMatch iface) {
		add(new InterfaceNameRule(iface));
		// Dots become slashes for every match type here, including REGEX.
		StringMatch translated = new StringMatch(iface.getMatchType(), iface.getMatchPattern().replace(".", "/"));
		add(new InterfaceInternalNameRule(translated));
		setRule(matchAll);
		add(new NameExcludingRule());
	}

	public ImplementsMatcher(StringMatch iface, RuleDefinition rule) {
		this(iface);
		add(RuleFactory.toRule(rule));
	}

	public ImplementsMatcher(StringMatch iface, StringMatch additional) {
		this(iface);
		add(new StringMatchRule(additional));
	}

	public ImplementsMatcher(StringMatch iface, List<RuleDefinition> rules) {
		this(iface);
		add(RuleFactory.toRuleGroup(rules));
	}
}
