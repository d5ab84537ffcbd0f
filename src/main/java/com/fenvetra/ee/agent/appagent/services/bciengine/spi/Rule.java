/*
 * Base that every method rule extends; equals and hashCode are redeclared abstract, so each
 * subclass must define its own equality.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/**
 * a rule that decides whether a method matches
 */
public abstract class Rule
{
    public abstract boolean matches(MethodInfo info);

    public abstract boolean equals(Object obj);

    public abstract int hashCode();
}
