package com.fenvetra.ee.agent.util;

/**
 * Matches strings against a set of strings.
 */
public interface StringMatcher
{
}
