package com.fenvetra.ee.agent.util;

/**
 * Specialized time check for the expiration of elements.
 */
public interface ExpiryCheck extends TimeCheck
{
    /**
     * Do expiry check for a single element.
     *
     * @param timestamp timestamp of when the element was created, or last used.
     * @return true, iff element has expired at timestamp
     */
    public boolean isExpiredAt(final long timestamp);
}
