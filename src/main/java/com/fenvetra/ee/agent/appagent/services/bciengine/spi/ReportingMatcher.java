/*
 * Base for class matchers: evaluate runs matches and reports the decision with the class name as
 * details, while equals and hashCode are abstract so that each matcher defines its own equality.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/**
 * a class matching rule that reports the result of each evaluation
 */
public abstract class ReportingMatcher extends ReportingBase
{
    private static final String description = "".intern();



    public abstract boolean matches(ClassContext classContext);

    public boolean evaluate(ClassContext classContext)
	{
        boolean match = matches(classContext);
        reportDecision(match, this, classContext.getClassName());
        return match;
    }

    public abstract int hashCode();

    public abstract boolean equals(Object obj);

    protected String describe()
    {
        return description;
    }
}
