package com.fenvetra.ee.agent.util;

/**
 * The expiry policy that a time filter belongs to.
 */
interface ExpiryPolicy
{
}
