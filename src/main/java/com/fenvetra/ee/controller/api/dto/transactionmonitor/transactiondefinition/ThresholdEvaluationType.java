/*
 * Single constant STANDARD_DEVIATION; it compares by identity with ==.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

/**
 * How a request threshold is evaluated.
 */
public enum ThresholdEvaluationType {
    STANDARD_DEVIATION
}
