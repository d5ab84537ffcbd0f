/*
 * Holds one metric id and its values per time slice. Static readers look only at the first slice
 * and differ in what they return when there is none: null, a fresh empty MetricValue, or 0.
 */
package com.fenvetra.ee.controller.api.dto;

/**
 * The values of one metric, one per time slice.
 */
public class MetricData implements SingularitySerializable {

    private static final long serialVersionUID = 1L;

    private long metricId;
    private MetricDataTimeslice[] dataTimeslices;

    public long getMetricId() {
        return metricId;
    }

    public void setMetricId(long metricId) {
        this.metricId = metricId;
    }

    public MetricDataTimeslice[] getDataTimeslices() {
        return dataTimeslices;
    }

    public void setDataTimeslices(MetricDataTimeslice[] dataTimeslices) {
        this.dataTimeslices = dataTimeslices;
    }

    /**
     * @return the value of the first time slice, or null when there is none
     */
    public static MetricValue getMetricValueForFirstTimeslice(MetricData data) {
        // Null data, a null array and an empty array all count as having no value; the first
        // slice's own value may still be null, and it is returned as it is.
        if (data == null || data.dataTimeslices == null || data.dataTimeslices.length == 0) {
            return null;
        }
        return data.dataTimeslices[0].getMetricValue();
    }

    /**
     * @return the value of the first time slice, or an empty value when there is none
     */
    public static MetricValue getSafeMetricValueForTimeslice(MetricData data) {
        MetricValue value = getMetricValueForFirstTimeslice(data);
        // Never returns null, so callers can read from the result without a check; the fallback is
        // a new object on every call.
        return value == null ? new MetricValue() : value;
    }

    /**
     * @return the sum (aggregated) or the value of the first time slice, 0 when there is none
     */
    public static long getMetricValueForFirstTimeslice(MetricData data, boolean returnAggregatedValues) {
        MetricValue value = getMetricValueForFirstTimeslice(data);
        if (value == null) {
            return 0;
        }
        // With true, a present value yields getSum(), and with false it yields getValue(); for
        // data with no slices both give 0.
        return returnAggregatedValues ? value.getSum() : value.getValue();
    }
}
