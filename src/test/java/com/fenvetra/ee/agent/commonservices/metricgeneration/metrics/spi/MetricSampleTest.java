/*
 * Checks that a MetricSample turns into RawMetricData whose identifier carries its definition's
 * name and id, and whose value is the very MetricValue instance it was given.
 */
package com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.fenvetra.ee.controller.api.dto.MetricValue;
import com.fenvetra.ee.controller.api.dto.RawMetricData;
import org.junit.jupiter.api.Test;

class MetricSampleTest
{
  @Test
  void rawDataCarriesIdentifierAndValue()
  {
    MetricDefinition definition = new MetricDefinition("Errors", new MetricAggregatorType(), null, null, null);
    // The id is set after construction; the identifier is expected to carry it, giving 5.
    definition.setId(5L);
    MetricValue value = new MetricValue(3L);
    MetricSample sample = new MetricSample();
    sample.setDefinition(definition);
    sample.setValue(value);

    RawMetricData data = sample.toRawMetricData();
    assertEquals("Errors", data.getMetricIdentifier().getName());
    assertEquals(5L, data.getMetricIdentifier().getId());
    assertSame(value, data.getMetricValue());
  }
}
