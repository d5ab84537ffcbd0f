package com.fenvetra.ee.util.reflect;

/**
 * Key of a class member in a cache.
 */
public interface MemberKey
{
}
