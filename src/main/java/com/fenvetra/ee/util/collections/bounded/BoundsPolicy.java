/*
 * Offers a single policy, WARN_IF_BOUND_EXCEEDED, so there is no other choice to pick.
 */
package com.fenvetra.ee.util.collections.bounded;

/**
 * What a bounded collection does when its bound is exceeded.
 */
public enum BoundsPolicy
{
    WARN_IF_BOUND_EXCEEDED
}
