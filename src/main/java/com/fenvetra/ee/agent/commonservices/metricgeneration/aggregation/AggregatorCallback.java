/*
 * Callback contract that receives one long value through accept.
 */
package com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation;

public abstract interface AggregatorCallback
{
  public abstract void accept(long value);
}
