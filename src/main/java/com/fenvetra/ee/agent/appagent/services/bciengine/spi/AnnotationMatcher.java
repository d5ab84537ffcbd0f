/*
 * Sets up an interceptor configuration that selects classes by an annotation, given either as a
 * plain name or as a StringMatch. Each base constructor adds a rule on the annotation name as
 * given and a second rule on the name after NameConverter.normalizeName. It then sets the shared
 * match-all rule and adds a NameExcludingRule. The other constructors run a base constructor first
 * through this(...) and then add one extra class filter, rule group, rule or string match.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;

import java.util.List;

public class AnnotationMatcher extends InterceptorConfig {
	private static final MethodContextRule defaultHandler = new GenericClassMatcher();
	private static final ReportingMatcher matchAll = new MatchAllRule();

	/**
	 * A plain name is always compared with EQUALS, so only an exact annotation name qualifies.
	 */
	public AnnotationMatcher(String annotation) {
		add(new ClassAnnotationRule(new StringMatch(StringMatchType.EQUALS, annotation)));
		add(new AnnotationInternalNameRule(NameConverter.normalizeName(annotation)));
		setRule(matchAll);
		add(new NameExcludingRule());
	}

	public AnnotationMatcher(String annotation, ClassFilter classFilter) {
		this(annotation);
		setClassFilter(classFilter);
	}

	public AnnotationMatcher(String annotation, List<RuleDefinition> rules) {
		this(annotation);
		add(RuleFactory.toRuleGroup(rules));
	}

	public AnnotationMatcher(String annotation, RuleDefinition rule) {
		this(annotation);
		add(RuleFactory.toRule(rule));
	}

	public AnnotationMatcher(String annotation, StringMatch additional) {
		this(annotation);
		add(new StringMatchRule(additional));
	}

	public AnnotationMatcher(StringMatch annotation) {
		add(new ClassAnnotationRule(annotation));
		// The caller's match type is kept, so a pattern match on the given name stays a pattern
		// match on the normalized name.
		StringMatch translated = new StringMatch(annotation.getMatchType(),
				NameConverter.normalizeName(annotation.getMatchPattern()));
		add(new AnnotationInternalNameRule(translated));
		setRule(matchAll);
		add(new NameExcludingRule());
	}

	public AnnotationMatcher(StringMatch annotation, List<RuleDefinition> rules) {
		this(annotation);
		add(RuleFactory.toRuleGroup(rules));
	}

	public AnnotationMatcher(StringMatch annotation, RuleDefinition rule) {
		this(annotation);
		add(RuleFactory.toRule(rule));
	}

	public AnnotationMatcher(StringMatch annotation, StringMatch additional) {
		this(annotation);
		add(new StringMatchRule(additional));
	}
}
