package com.fenvetra.ee.util.collections.bounded;

/**
 * Is told when a bounded collection exceeds its bound.
 */
public interface BoundsHandler
{
}
