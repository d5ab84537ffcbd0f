/*
 * An abstract filter over a ClassFilterContext. accepts lets a ClassContext be passed directly,
 * since ClassContext implements that interface. ACCEPT_ALL is one shared instance compared by
 * identity, because no equals is overridden.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/**
 * decides by its name and its loader whether a class is looked at at all
 */
public abstract class ClassFilter
{
    /**
     * the filter of a config that sets none: it accepts every class
     */
    public static final ClassFilter ACCEPT_ALL = new ClassFilter()
    {
        public boolean matches(ClassFilterContext context)
        {
            return true;
        }
    };

    public abstract boolean matches(ClassFilterContext context);

    public boolean accepts(ClassContext classContext)
    {
        return matches(classContext);
    }
}
