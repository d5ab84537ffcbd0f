package com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fenvetra.ee.controller.api.dto.RawMetricIdentifier;
import org.junit.jupiter.api.Test;

class MetricDefinitionTest
{
  private static MetricDefinition definition(String name, long id)
  {
    MetricDefinition definition = new MetricDefinition(name, new MetricAggregatorType(), null, null, null);
    definition.setId(id);
    return definition;
  }

  @Test
  void identifierCarriesSanitizedNameAndId()
  {
    RawMetricIdentifier identifier = definition("Calls\u0000 per\uFFFE Minute", 42L).toRawMetricIdentifier();
    assertEquals("Calls per Minute", identifier.getName());
    assertEquals(42L, identifier.getId());
  }

  @Test
  void refusesNullNameOrAggregatorType()
  {
    assertThrows(IllegalArgumentException.class, () -> new MetricDefinition(null, new MetricAggregatorType(), null, null, null));
    assertThrows(IllegalArgumentException.class, () -> new MetricDefinition("m", null, null, null, null));
  }

  @Test
  void equalByIdOrByNameWithAgreeingHashes()
  {
    MetricDefinition a = definition("a", 7L);
    MetricDefinition sameId = definition("b", 7L);
    MetricDefinition sameName = definition("a\u0001", 8L);
    assertEquals(a, sameId);
    assertEquals(a.hashCode(), sameId.hashCode());
    assertEquals(a, sameName);
    assertEquals(a.hashCode(), sameName.hashCode());
    assertNotEquals(definition("a", 0L), definition("b", 0L));
  }
}
