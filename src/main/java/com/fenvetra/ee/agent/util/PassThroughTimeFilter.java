package com.fenvetra.ee.agent.util;

/**
 * Time filter, which returns the result of its time check unchanged.
 */
class PassThroughTimeFilter implements Expirable
{
    private final TimeCheck check;
    final ExpiryPolicy policy;

    public PassThroughTimeFilter(final ExpiryPolicy policy, final TimeCheck check)
    {
        this.policy = policy;
        this.check = check;
    }

    public boolean accepts(long time)
    {
        return check.isExpiredAt(time);
    }

}
