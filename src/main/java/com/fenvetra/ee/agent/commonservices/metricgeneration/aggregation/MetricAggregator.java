/*
 * Contract for an aggregator that takes long values by recording, sampling or removing them, and
 * reports a count and a raw MetricValue. It can also be reset or flushed. Listeners are
 * AggregatorCallback instances, so anything handed to them arrives as a long through accept.
 */
package com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation;

import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricAggregatorBase;
import com.fenvetra.ee.controller.api.dto.MetricValue;

public abstract interface MetricAggregator
  extends MetricAggregatorBase
{
  public abstract MetricValue getRawValue();
  
  public abstract boolean isActive();
  
  public abstract void recordValue(long value);
  
  public abstract void recordSample(long value, boolean include);
  
  public abstract void removeValue(long value);
  
  public abstract long getCount();
  
  public abstract void reset();
  
  public abstract void flush();
  
  public abstract void addListener(AggregatorCallback callback);
}
