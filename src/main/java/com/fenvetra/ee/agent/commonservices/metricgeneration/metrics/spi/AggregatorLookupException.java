/*
 * Checked exception with no state, carrying only its type and stack trace.
 */
package com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi;

public class AggregatorLookupException
  extends Exception
{
}
