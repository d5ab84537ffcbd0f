/*
 * Reads typed values out of a string settings map; a null map reads as if every key were unset.
 */
package com.fenvetra.ee.util;

import com.fenvetra.ee.util.logging.AgentLogger;
import com.fenvetra.ee.util.string.StringUtils;

import java.util.Map;

/**
 * Reads typed values from the settings a service is configured with.
 */
public class SettingsReader
{
    private final Map<String, String> settings;

    public SettingsReader(Map<String, String> settings) {
        this.settings = settings;
    }

    /**
     * @return the setting's value, or {@code defaultValue} when it is unset or not a boolean (which is logged)
     */
    public boolean getBoolean(String key, boolean defaultValue, AgentLogger logger) {
        String value = settings == null ? null : settings.get(key);
        // Missing, empty or all-space values give the default without any warning.
        if (StringUtils.isBlank(value)) {
            return defaultValue;
        }
        // The check trims and ignores case, so " TRUE " passes quietly while "yes" or "1" is
        // logged; in both cases the result still comes from StringUtils.toBoolean.
        if (!value.trim().equalsIgnoreCase("true") && !value.trim().equalsIgnoreCase("false")) {
            logger.warn("Setting " + key + " is not a boolean: " + value + "; using " + defaultValue);
        }
        return StringUtils.toBoolean(value, defaultValue);
    }
}
