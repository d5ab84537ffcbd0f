/*
 * Looks up a log pattern by appender name. It returns null both when no map is held and when the
 * name has no entry in the map.
 */
package com.fenvetra.ee.controller.api.dto;

import java.util.Map;

/**
 * Log patterns by appender name for one logging framework.
 */
public abstract class ALogAppenderConfig implements ILogAppenderConfig {

    private static final long serialVersionUID = 1L;

    private Map<String, String> appenderPatterns;

    public String getPatternForAppender(String appenderName) {
        return appenderPatterns == null ? null : appenderPatterns.get(appenderName);
    }
}
