/*
 * Pairs a metric identifier with one value. It does not implement SingularitySerializable, and
 * both fields stay null until their setters run.
 */
package com.fenvetra.ee.controller.api.dto;

/**
 * One metric value with its identifier, as sent to the controller.
 */
public class RawMetricData
{
    private RawMetricIdentifier metricIdentifier;
    private MetricValue metricValue;

    public RawMetricIdentifier getMetricIdentifier()
    {
        return metricIdentifier;
    }

    public void setMetricIdentifier(RawMetricIdentifier metricIdentifier)
    {
        this.metricIdentifier = metricIdentifier;
    }

    public MetricValue getMetricValue()
    {
        return metricValue;
    }

    public void setMetricValue(MetricValue metricValue)
    {
        this.metricValue = metricValue;
    }
}
