/*
 * Process-wide holder, created eagerly, of two int settings that both read 0 until set.
 */
package com.fenvetra.ee.agent.appagent.services.jmxservice;

/**
 * The two JMX settings that the BCI engine's service properties set.
 */
public final class JmxSettings
{
    private static final JmxSettings instance = new JmxSettings();

    /**
     * volatile makes a value set on one thread visible to readers on other threads. The two fields
     * are written separately, though, so a reader may see one new value and the other old.
     */
    private volatile int primaryValue;
    private volatile int secondaryValue;

    private JmxSettings()
    {
    }

    public static JmxSettings getInstance()
    {
        return instance;
    }

    public int getPrimaryValue()
    {
        return primaryValue;
    }

    public void setPrimaryValue(int primaryValue)
    {
        this.primaryValue = primaryValue;
    }

    public int getSecondaryValue()
    {
        return secondaryValue;
    }

    public void setSecondaryValue(int secondaryValue)
    {
        this.secondaryValue = secondaryValue;
    }
}
