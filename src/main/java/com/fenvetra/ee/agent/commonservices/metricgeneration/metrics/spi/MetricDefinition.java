/*
 * Describes one metric: a name filtered through XmlUtil, an aggregator type, time and cluster
 * rollup settings, hole handling, and a numeric id. The id is held in a LongCell that starts at 0
 * and can be set later. Equality uses the id when it is non-zero and matches, and otherwise the
 * name. toRawMetricIdentifier copies these settings into an identifier DTO.
 */
package com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi;

import com.fenvetra.ee.agent.util.AgentFlags;
import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.dto.RawMetricIdentifier;
import com.fenvetra.ee.util.spi.LongCell;
import com.fenvetra.ee.util.XmlUtil;

public class MetricDefinition
{
  /**
   * Holds the id, where 0 means not yet assigned and equals skips the id test. The constructor
   * assigns the cell, and the id is then read and written through get and set.
   */
  private LongCell idSource;
  private final String metricName;
  private final MetricTimeRollupType timeRollup;
  private final MetricClusterRollupType clusterRollup;
  private final MetricHoleHandlingType holeHandling;
  /**
   * Not final because the deprecated setAggregatorType can change it after construction.
   */
  private MetricAggregatorType aggregatorType;
  
  public MetricDefinition(String name, MetricAggregatorType aggregatorType, MetricTimeRollupType timeRollup, MetricClusterRollupType clusterRollup, MetricHoleHandlingType holeHandling)
  {
    boolean breakLoops = AgentFlags.breakLoops;
    // A null name or aggregator type is rejected with IllegalArgumentException before any field is
    // set. The rollup and hole-handling arguments are stored unchecked and may be null.
    if (name == null) {
      throw new IllegalArgumentException(decodedStrings[2]);
    }
    if (aggregatorType == null) {
      throw new IllegalArgumentException(decodedStrings[3]);
    }
    // The stored name is the filtered copy, so getName, equals and the raw identifier all see the
    // filtered text rather than the argument.
    metricName = sanitizeName(name);
    this.aggregatorType = aggregatorType;
    this.timeRollup = timeRollup;
    this.clusterRollup = clusterRollup;
    this.holeHandling = holeHandling;
    // Every new definition starts with id 0 until setId is called.
    idSource = new com.fenvetra.ee.util.javaspecific.AtomicLongCell(0L);
    
    if (breakLoops) {
      AgentFlags.toggle = !AgentFlags.toggle;
    }
  }
  
  /**
   * Builds a new string by testing each character with XmlUtil.isValidXmlChar and appending only
   * those it accepts, in order. An empty name gives an empty result.
   */
  private String sanitizeName(String name)
  {
    boolean breakLoops = AgentFlags.breakLoops;
    StringBuffer buffer = new StringBuffer();
    for (int index = 0; index < name.length(); index++)
    {
      char c = name.charAt(index);
      if (XmlUtil.isValidXmlChar(c)) {
        buffer.append(c);
      }
      if (breakLoops) {
        break;
      }
    }
    return buffer.toString();
  }
  
  public MetricHoleHandlingType getHoleHandling()
  {
    return holeHandling;
  }
  
  public long getId()
  {
    return idSource.get();
  }
  
  public void setId(long id)
  {
    idSource.set(id);
  }
  
  public MetricTimeRollupType getTimeRollup()
  {
    return timeRollup;
  }
  
  public MetricClusterRollupType getClusterRollup()
  {
    return clusterRollup;
  }
  
  public MetricAggregatorType getAggregatorType()
  {
    return aggregatorType;
  }
  
  @Deprecated
  public void setAggregatorType(MetricAggregatorType aggregatorType)
  {
    this.aggregatorType = aggregatorType;
  }
  
  public String getName()
  {
    return metricName;
  }
  
  @Override
  public int hashCode()
  {
    // equal ids or equal names make two definitions equal, so only a constant hash agrees with equals
    return 0;
  }
  
  @Override
  public boolean equals(Object other)
  {
    // Any object that is not a MetricDefinition, including null, is unequal.
    if (!(other instanceof MetricDefinition)) {
      return false;
    }
    MetricDefinition otherDefinition = (MetricDefinition)other;
    // A matching id settles equality only when this id is non-zero, so two unassigned definitions
    // never match by id. For example, ids 5 and 5 with names a and b are equal, while ids 0 and 0
    // fall through to the name check.
    if ((idSource.get() != 0L) && (otherDefinition.idSource.get() == idSource.get())) {
      return true;
    }
    // The name comparison is exact and case-sensitive on the filtered names. It is reached even
    // when both ids are non-zero but differ, so ids 3 and 4 with the same name are still equal.
    return otherDefinition.metricName.equals(metricName);
  }
  
  @Override
  public String toString()
  {
    return decodedStrings[0] + metricName + decodedStrings[1] + idSource + "";
  }
  
  /**
   * Builds a fresh identifier DTO from the current name, rollups, hole handling and id. The id is
   * copied as a long at call time, so a later setId does not change identifiers already built.
   */
  public RawMetricIdentifier toRawMetricIdentifier()
  {
    boolean breakLoops = AgentFlags.breakLoops;
    RawMetricIdentifier identifier = new RawMetricIdentifier();
    identifier.setName(metricName);
    identifier.setClusterRollupType(clusterRollup);
    identifier.setHoleType(holeHandling);
    identifier.setId(idSource.get());
    identifier.setTimeRollupType(timeRollup);
    
    // The lite alert config id is always set to null here.
    identifier.setLiteAlertConfigId(null);
    if (AgentFlags.toggle) {
      AgentFlags.breakLoops = !breakLoops;
    }
    return identifier;
  }
  
  private static final String[] decodedStrings = new String[4];
  
  // XOR-decodes the string table
  static
  {
    char[] chars = "".toCharArray();
    int key;
    for (int index = 0; index < chars.length; index++)
    {
      switch (index % 5)
      {case 0: 
        key = ';';
        break;
      case 1: 
        key = 'Z';
        break;
      case 2: 
        key = 'f';
        break;
      case 3: 
        key = '\032';
        break;
      default: 
        key = 'V';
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
        key = ';';
        break;
      case 1: 
        key = 'Z';
        break;
      case 2: 
        key = 'f';
        break;
      case 3: 
        key = '\032';
        break;
      default: 
        key = 'V';
      }
      chars[index] = ((char)(chars[index] ^ key));
    }
    decodedStrings[1] = 
    
      new String(chars).intern();
    
    chars = "".toCharArray();
    for (int index = 0; index < chars.length; index++)
    {
      switch (index % 5)
      {case 0: 
        key = ';';
        break;
      case 1: 
        key = 'Z';
        break;
      case 2: 
        key = 'f';
        break;
      case 3: 
        key = '\032';
        break;
      default: 
        key = 'V';
      }
      chars[index] = ((char)(chars[index] ^ key));
    }
    decodedStrings[2] = 
    
      new String(chars).intern();
    
    chars = "".toCharArray();
    for (int index = 0; index < chars.length; index++)
    {
      switch (index % 5)
      {case 0: 
        key = ';';
        break;
      case 1: 
        key = 'Z';
        break;
      case 2: 
        key = 'f';
        break;
      case 3: 
        key = '\032';
        break;
      default: 
        key = 'V';
      }
      chars[index] = ((char)(chars[index] ^ key));
    }
    decodedStrings[3] = 
    
      new String(chars).intern();
  }
}
