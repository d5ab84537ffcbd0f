/*
 * Non-instantiable holder whose isEnabled always returns true.
 */
package com.fenvetra.ee.agent.appagent.services.objectmonitor.config;

/**
 * Whether the object monitor binds the instances of the static fields that the diagnostics name.
 */
public final class ObjectMonitorConfig
{
    private ObjectMonitorConfig()
    {
    }

    public static boolean isEnabled()
    {
        return true;
    }
}
