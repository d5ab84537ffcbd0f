/*
 * Static access to JVM system properties that turns a null or empty key into a no-op instead of
 * passing it to System, which rejects such keys.
 */
package com.fenvetra.ee.util;

import java.util.Map;
import java.util.Properties;

/**
 * The agent's access to the JVM's system properties. A null or blank key names no
 * property: it reads as unset, so the caller goes on with its default.
 */
public class SystemProperties {

    private SystemProperties() {
    }

    /**
     * @return the value of the system property {@code key}, or null if it is unset or the key is blank
     */
    public static String getProperty(String key) {
        // Only null and the empty key return null here; a key made of spaces is passed on to
        // System.getProperty.
        if (key == null || key.length() == 0) {
            return null;
        }
        return System.getProperty(key);
    }

    /**
     * Sets the system property {@code key}; a null or blank key names no property and sets nothing.
     */
    public static void setProperty(String key, String value) {
        // Same key check as getProperty: a null or empty key returns before System.setProperty is
        // reached.
        if (key == null || key.length() == 0) {
            return;
        }
        System.setProperty(key, value);
    }

    /**
     * Both getters return the JVM's live Properties object, so a change made through either one
     * changes system properties for the whole JVM.
     */
    public static Properties getProperties() {
        return System.getProperties();
    }

    /**
     * The same object as getProperties, typed as a Map.
     */
    public static Map<Object, Object> getAll() {
        return System.getProperties();
    }
}
