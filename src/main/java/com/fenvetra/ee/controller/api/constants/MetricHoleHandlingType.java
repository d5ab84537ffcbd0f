package com.fenvetra.ee.controller.api.constants;

/**
 * How a metric treats intervals without values.
 */
public enum MetricHoleHandlingType {
}
