package com.fenvetra.ee.agent.util;

/**
 * A filter of points in time.
 */
interface Expirable
{
}
