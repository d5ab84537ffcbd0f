/*
 * Read-only view naming a bounded collection and the bounds policy it applies.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.util.collections.bounded.BoundsPolicy;

/**
 * Where an agent-internal error happened: a named bounded collection and its bounds policy.
 */
interface ErrorContext
{
    BoundsPolicy getBoundsPolicy();

    String getName();
}
