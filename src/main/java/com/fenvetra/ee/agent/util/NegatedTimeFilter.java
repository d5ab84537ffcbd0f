package com.fenvetra.ee.agent.util;

/**
 * Time filter, which returns the negated result of its time check.
 */
class NegatedTimeFilter implements Expirable
{
    private final TimeCheck check;
    final ExpiryPolicy policy;

    public NegatedTimeFilter(final ExpiryPolicy policy, final TimeCheck check)
    {
        this.policy = policy;
        this.check = check;
    }

    public boolean accepts(long time)
    {
        return !check.isExpiredAt(time);
    }
}
