/*
 * Holds the parts of an interceptor binding, which subclasses set through protected setters and
 * through add overloads picked by the argument's static type. Each add replaces the class rule or
 * the name rule, whereas method rules accumulate into a left-nested AndRule chain. Equality
 * requires the same runtime class and all six parts equal, with nulls matching nulls.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.util.collections.HashCombiner;

/**
 * which classes and methods an interceptor applies to: a rule on the class hierarchy,
 * a rule on the class file's name, a rule on the class, a scope rule on the call,
 * a rule on the methods and a filter on class and loader names
 */
public abstract class InterceptorConfig
{
    private MethodContextRule classMatcher;
    private ReportingMatcher nameRule;
    private ReportingMatcher rule;
    private ContextRule scope;
    private Rule methodMatcher;
    /**
     * Defaults so that a config setting no filter passes every class; ACCEPT_ALL equals only
     * itself.
     */
    private ClassFilter classFilter = ClassFilter.ACCEPT_ALL;

    protected InterceptorConfig()
    {
    }

    protected void add(MethodMatchRule classRule)
    {
        this.classMatcher = classRule;
    }

    protected void add(ReportingMatcher nameRule)
    {
        this.nameRule = nameRule;
    }

    /**
     * adds a method rule: a method must match it and every rule added before
     */
    public void add(Rule methodRule)
    {
        // The first rule is kept as it is, and each later one wraps the chain so far: adding a, b,
        // then c gives AndRule(AndRule(a, b), c).
        this.methodMatcher = methodMatcher == null ? methodRule : new AndRule(methodMatcher, methodRule);
    }

    protected void setRule(ReportingMatcher rule)
    {
        this.rule = rule;
    }

    protected void setScope(ContextRule scope)
    {
        this.scope = scope;
    }

    protected void setClassFilter(ClassFilter classFilter)
    {
        this.classFilter = classFilter;
    }

    public MethodContextRule getClassMatcher()
    {
        return classMatcher;
    }

    /**
     * @return the rule on the class file, which decides without the loaded class; null when there is none
     */
    public ReportingMatcher getNameRule()
    {
        return nameRule;
    }

    /**
     * @return the scope rule on the call, null when there is none
     */
    public ContextRule getScope()
    {
        return scope;
    }

    public Rule getMethodMatcher()
    {
        return methodMatcher;
    }

    public ClassFilter getClassFilter()
    {
        return classFilter;
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null || obj.getClass() != getClass())
        {
            return false;
        }
        InterceptorConfig other = (InterceptorConfig) obj;
        return same(classMatcher, other.classMatcher) && same(nameRule, other.nameRule)
                && same(rule, other.rule) && same(scope, other.scope)
                && same(methodMatcher, other.methodMatcher) && same(classFilter, other.classFilter);
    }

    /**
     * Null-safe: two nulls count as equal, while a null and a non-null never do.
     */
    private static boolean same(Object a, Object b)
    {
        return a == null ? b == null : a.equals(b);
    }

    public int hashCode()
    {
        return HashCombiner.hash(classMatcher, nameRule, rule, scope, methodMatcher, classFilter);
    }

    public String toString()
    {
        // Shows only the class rule and the method rule; the other parts affect equality but not
        // this text.
        return getClass().getSimpleName() + "[" + classMatcher + ", " + methodMatcher + "]";
    }
}
