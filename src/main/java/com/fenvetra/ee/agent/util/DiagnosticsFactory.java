/*
 * A single no-argument callback; implementations react to a completed refresh.
 */
package com.fenvetra.ee.agent.util;

/**
 * Told by a {@link RepeatingTask} after each refresh.
 */
interface DiagnosticsFactory
{
    void onRefresh();
}
