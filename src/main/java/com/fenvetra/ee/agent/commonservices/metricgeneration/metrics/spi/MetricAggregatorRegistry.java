/*
 * Contract for a store that maps MetricDefinition keys to MetricAggregator instances. The lookup
 * methods differ in the checked exceptions they declare. getAggregator and
 * getAggregatorWithDependencies may throw creation or registration exceptions, findAggregator
 * declares none, and requireAggregator declares AggregatorLookupException. Other methods create an
 * aggregator from a MetricAggregatorType, and put, replace or remove one under a definition.
 * registerAggregator takes an aggregator with no definition, reset clears the store, and
 * getMetricDefinitions lists the known definitions.
 */
package com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi;

import com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.MetricAggregator;

public abstract interface MetricAggregatorRegistry
{
  public abstract MetricAggregator getAggregator(MetricDefinition definition)
    throws AggregatorCreationException, AggregatorRegistrationException;
  
  public abstract MetricAggregator getAggregatorWithDependencies(MetricDefinition definition, MetricDefinition[] dependencies)
    throws AggregatorCreationException, AggregatorRegistrationException;
  
  public abstract MetricAggregator createAggregator(MetricAggregatorType aggregatorType);
  
  public abstract MetricAggregator putAggregator(MetricDefinition definition, MetricAggregator aggregator);
  
  public abstract void removeAggregator(MetricDefinition definition);
  
  public abstract void registerAggregator(MetricAggregator aggregator);
  
  public abstract MetricAggregator replaceAggregator(MetricDefinition definition, MetricAggregator aggregator);
  
  public abstract MetricAggregator findAggregator(MetricDefinition definition);
  
  public abstract MetricAggregator requireAggregator(MetricDefinition definition)
    throws AggregatorLookupException;
  
  public abstract void reset();
  
  public abstract MetricDefinition[] getMetricDefinitions();
}
