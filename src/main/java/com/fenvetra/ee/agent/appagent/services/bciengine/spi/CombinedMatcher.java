/*
 * Each add overload is picked by the argument's static type: the name rule, then the class rule,
 * then the method rule, which becomes the only method rule here.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/**
 * a config put together from its rules
 */
public class CombinedMatcher extends InterceptorConfig
{
    public CombinedMatcher(ReportingMatcher nameRule, MethodMatchRule classRule, ContextRule scope,
                           InstrumentationCallback methodRule)
    {
        add(nameRule);
        add(classRule);
        setScope(scope);
        add(methodRule);
    }
}
