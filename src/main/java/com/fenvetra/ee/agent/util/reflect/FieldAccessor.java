package com.fenvetra.ee.agent.util.reflect;

/**
 * The name under which some callers reach {@link ReflectionUtility}.
 */
public class FieldAccessor extends ReflectionUtility
{
}
