/*
 * Declared from UNDEFINED through CRITICAL, so ordinal and compareTo follow that sequence.
 */
package com.fenvetra.ee.controller.api.constants;

/**
 * Health state of a measured value against its thresholds.
 */
public enum PerformanceState {
    UNDEFINED,
    UNKNOWN,
    NORMAL,
    WARNING,
    CRITICAL
}
