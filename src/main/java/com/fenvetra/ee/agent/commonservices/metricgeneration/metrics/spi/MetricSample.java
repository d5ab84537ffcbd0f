/*
 * Pairs a MetricDefinition with its MetricValue through plain getters and setters. toRawMetricData
 * turns the pair into a RawMetricData by combining the definition's raw identifier with the value.
 */
package com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi;

import com.fenvetra.ee.controller.api.dto.RawMetricData;
import com.fenvetra.ee.controller.api.dto.MetricValue;

public class MetricSample
{
  /**
   * Shared zero-length array for callers with no samples. Having no elements it holds no state, so
   * one instance can be reused everywhere.
   */
  public static final MetricSample[] EMPTY_SAMPLES = new MetricSample[0];
  private MetricDefinition definition;
  private MetricValue value;
  
  public MetricDefinition getDefinition()
  {
    return definition;
  }
  
  public MetricValue getValue()
  {
    return value;
  }
  
  public void setDefinition(MetricDefinition definition)
  {
    this.definition = definition;
  }
  
  public void setValue(MetricValue value)
  {
    this.value = value;
  }
  
  /**
   * The definition must be set first, because a null definition makes the identifier call throw
   * NullPointerException. The value is not checked here and may be null.
   */
  public RawMetricData toRawMetricData()
  {
    RawMetricData data = new RawMetricData();
    data.setMetricIdentifier(definition.toRawMetricIdentifier());
    data.setMetricValue(value);
    return data;
  }
  
  @Override
  public String toString()
  {
    // String concatenation prints null for an unset definition or value, and the definition part
    // comes from MetricDefinition.toString.
    return decodedStrings[0] + definition + decodedStrings[1] + value + '}';
  }
  
  private static final String[] decodedStrings = new String[2];
  
  // XOR-decodes the string table
  static
  {
    char[] chars = "".toCharArray();
    int key;
    for (int index = 0; index < chars.length; index++)
    {
      switch (index % 5)
      {case 0: 
        key = '0';
        break;
      case 1: 
        key = 'D';
        break;
      case 2: 
        key = 'u';
        break;
      case 3: 
        key = 'q';
        break;
      default: 
        key = '\t';
      }
      chars[index] = ((char)(chars[index] ^ key));
    }
    decodedStrings[0] = 
    
      new String(chars).intern();
    
    chars = "".toCharArray();
    for (int index = 0; index < chars.length; index++)
    {
      switch (index % 5)
      {case 0: 
        key = '0';
        break;
      case 1: 
        key = 'D';
        break;
      case 2: 
        key = 'u';
        break;
      case 3: 
        key = 'q';
        break;
      default: 
        key = '\t';
      }
      chars[index] = ((char)(chars[index] ^ key));
    }
    decodedStrings[1] = 
    
      new String(chars).intern();
  }
}
