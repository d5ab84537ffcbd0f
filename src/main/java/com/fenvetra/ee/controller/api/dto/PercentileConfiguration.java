/*
 * The factory builds a new instance on each call, so callers never share one default object.
 */
package com.fenvetra.ee.controller.api.dto;

/**
 * Which response-time percentiles are reported.
 */
public class PercentileConfiguration implements SingularitySerializable {

    private static final long serialVersionUID = 1L;

    public static PercentileConfiguration getDefaultPercentileConfiguration() {
        return new PercentileConfiguration();
    }
}
