/*
 * Wraps the single MetricValue of one time slice; the value is null until set, and MetricData
 * passes that null on to its callers.
 */
package com.fenvetra.ee.controller.api.dto;

/**
 * The value of a metric in one time slice.
 */
public class MetricDataTimeslice implements SingularitySerializable {

    private static final long serialVersionUID = 1L;

    private MetricValue metricValue;

    public MetricValue getMetricValue() {
        return metricValue;
    }

    public void setMetricValue(MetricValue metricValue) {
        this.metricValue = metricValue;
    }
}
