/*
 * Builds a config for subclasses of one class by matching the superclass name exactly, in dotted
 * and in slash form: java.util.AbstractList and java/util/AbstractList. It also sets a shared
 * match-all rule and a name-excluding rule. The other constructors run this one first and then add
 * one more rule, pattern or rule group.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;

import java.util.List;

/**
 * the config of the classes that extend a class
 */
public class InheritsMatcher extends InterceptorConfig {
	private static final ReportingMatcher matchAll = new MatchAllRule();

	public InheritsMatcher(String superclass) {
		add(new SuperclassNameRule(new StringMatch(StringMatchType.EQUALS, superclass)));
		add(new SuperclassInternalNameRule(new StringMatch(StringMatchType.EQUALS, superclass.replace(".", "/"))));
		setRule(matchAll);
		add(new NameExcludingRule());
	}

	public InheritsMatcher(String superclass, RuleDefinition rule) {
		this(superclass);
		add(RuleFactory.toRule(rule));
	}

	public InheritsMatcher(String superclass, StringMatch additional) {
		this(superclass);
		add(new StringMatchRule(additional));
	}

	public InheritsMatcher(String superclass, List<RuleDefinition> rules) {
		this(superclass);
		add(RuleFactory.toRuleGroup(rules));
	}
}
