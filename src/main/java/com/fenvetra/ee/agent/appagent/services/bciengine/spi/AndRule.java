/*
 * Combines two non-null rules so a method matches only when both do, checking the second only if
 * the first passes; equals accepts the parts in either order and hashCode sums them to stay
 * consistent with that.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

public class AndRule extends Rule
{
    private Rule first;
    private Rule second;
    private static final String nullArgMessage = "".intern();

    public AndRule(Rule first, Rule second)
    {
        if (first == null || second == null)
        {
            throw new IllegalArgumentException(nullArgMessage);
        }
        this.first = first;
        this.second = second;
    }

    public boolean matches(MethodInfo info)
    {
        return first.matches(info) && second.matches(info);
    }

    public boolean equals(Object obj)
    {
        if (obj != null && obj instanceof AndRule)
        {
            AndRule other = (AndRule)obj;
            return (other.first.equals(first) && other.second.equals(second))
                    || (other.first.equals(second) && other.second.equals(first));
        }
        return false;
    }

    public int hashCode()
    {
        int hash = 17;
        // For parts hashing to a and b this gives 629 + a + b, whatever their order.
        hash = 37 * hash + first.hashCode() + second.hashCode();
        return hash;
    }
}
