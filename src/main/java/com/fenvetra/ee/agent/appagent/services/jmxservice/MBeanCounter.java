/*
 * Reads the JVM class loading bean afresh on every call.
 */
package com.fenvetra.ee.agent.appagent.services.jmxservice;

import java.lang.management.ManagementFactory;

/**
 * Counter read from the JVM's class loading bean: the number of classes loaded since the JVM started.
 */
public class MBeanCounter
{
    public int getCount()
    {
        // The long total is narrowed to int, which would wrap to a negative number past 2147483647
        // loaded classes.
        return (int) ManagementFactory.getClassLoadingMXBean().getTotalLoadedClassCount();
    }
}
