package com.fenvetra.ee.agent.util;

/**
 * Takes the instances that a {@link ReflectiveInstanceLoader} reads from the static fields its specs name.
 */
public interface InstanceBinder
{
    /**
     * @param obj the value of the field
     * @param className the class that declares the field
     * @param fieldName the field's name
     */
    void trackField(Object obj, String className, String fieldName);
}
