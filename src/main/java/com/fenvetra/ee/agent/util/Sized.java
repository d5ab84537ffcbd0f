package com.fenvetra.ee.agent.util;

/**
 * A container that has a size.
 */
public interface Sized
{
}
