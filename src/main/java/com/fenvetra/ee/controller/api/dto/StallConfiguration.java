/*
 * The factory returns a fresh instance per call, so no default object is shared.
 */
package com.fenvetra.ee.controller.api.dto;

/**
 * When a running request counts as stalled.
 */
public class StallConfiguration implements SingularitySerializable {

    private static final long serialVersionUID = 1L;

    public static StallConfiguration getDefaultStallConfiguration() {
        return new StallConfiguration();
    }
}
