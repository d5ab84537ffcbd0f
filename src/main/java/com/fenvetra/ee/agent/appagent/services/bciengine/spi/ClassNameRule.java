/*
 * Builds the same three-part composite as ClassNameMatchRule, except that the dotted name goes to
 * a NodeMatchRule rather than a DeepMatchRule.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;

/**
 * matches classes by name, both in the dotted form and in the internal
 * form that uses slashes
 */
public class ClassNameRule extends CompositeRule
{
    /**
     * One instance serves all rules, since MatchAllRule holds no state and all its instances are
     * equal.
     */
    private static final ReportingMatcher defaultMatcher = new MatchAllRule();

    public ClassNameRule(String className)
    {
        add(new NodeMatchRule(new StringMatch(StringMatchType.EQUALS, className)));
        add(new ClassInternalNameRule(new StringMatch(StringMatchType.EQUALS, className.replace(".", "/"))));
        add(defaultMatcher);
    }

    public ClassNameRule(StringMatch stringMatch)
    {
        add(new NodeMatchRule(stringMatch));
        // The match type is kept, and each dot in the pattern becomes a slash, as in a.b.C to
        // a/b/C.
        StringMatch replMatch = new StringMatch(stringMatch.getMatchType(),
                stringMatch.getMatchPattern().replace(".", "/"));
        add(new ClassInternalNameRule(replMatch));
        add(defaultMatcher);
    }

}
