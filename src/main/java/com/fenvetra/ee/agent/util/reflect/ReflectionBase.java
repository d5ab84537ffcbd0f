/*
 * Shared constant arrays for no-argument reflective calls and for calls that take a single int
 * index.
 */
package com.fenvetra.ee.agent.util.reflect;

/**
 * Argument type and value arrays shared by the reflection helpers.
 */
public abstract class ReflectionBase
{
    protected static final Class[] NO_ARG_TYPES = new Class[0];
    protected static final Object[] NO_ARGS = new Object[0];
    protected static final Class[] INDEX_ARG_TYPES = new Class[]{int.class};
}
