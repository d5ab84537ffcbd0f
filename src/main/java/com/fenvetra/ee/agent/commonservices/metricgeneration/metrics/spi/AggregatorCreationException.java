/*
 * Checked exception with no fields, message or constructor beyond the implicit default.
 */
package com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi;

public class AggregatorCreationException
  extends Exception
{
}
