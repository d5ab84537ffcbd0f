/*
 * Captures a metric id and its value, and can also keep the standard deviation and the full
 * MetricValue of the first timeslice of a MetricData. fromMetricData and fromMetricDataArray turn
 * controller metric data into snapshots and use -1 for the id and value when the data is missing.
 * copy and copyOf produce separate snapshot objects, and addValue lets callers accumulate into the
 * value. The deprecated static helpers only delegate to MetricData.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.agent.util.AgentFlags;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.fenvetra.ee.controller.api.dto.MetricValue;
import com.fenvetra.ee.util.collections.NumericUtils;

public class MetricSnapshot
{

  private long metricId;
  private float value;
  private double standardDeviation;
  private MetricValue metricValue;
  
  public MetricSnapshot()
  {}

  protected MetricSnapshot(MetricData data)
  {
    this.metricId = data.getMetricId();
    // A value of -1 marks missing data. It stays in place when the timeslice array is null or
    // empty, while metricId is still taken from data.
    this.value = -1.0F;
    MetricDataTimeslice[] dataTimeslices = data.getDataTimeslices();

    if ((dataTimeslices != null) && (dataTimeslices.length != 0))
    {
      // Only the first timeslice is read, and any later timeslices are ignored.
      MetricValue metricValue = dataTimeslices[0].getMetricValue();
      this.value = metricValue.getValue();
      this.standardDeviation = metricValue.getStandardDeviation();
      this.metricValue = metricValue;
    }
  }

  public MetricSnapshot(long metricId, float value)
  {
    this.metricId = metricId;
    this.value = value;
  }
  
  /**
   * Null arguments become 0 here, unlike the -1 that fromMetricData uses. Standard deviation and
   * metricValue are left unset.
   */
  public MetricSnapshot(Long metricId, MetricValue value)
  {
    this.metricId = metricId == null ? 0 : metricId.longValue();
    this.value = value == null ? 0f : value.getValue();
  }

  public long getMetricId()
  {
    return this.metricId;
  }

  public void setMetricId(long metricId)
  {
    this.metricId = metricId;
  }

  public float getValue()
  {
    return this.value;
  }

  public void setValue(float value)
  {
    this.value = value;
  }

  /**
   * Adds to the float value in place: a value of 2.5 plus 1.0 gives 3.5.
   */
  public void addValue(float amount)
  {
    this.value += amount;
  }

  public String toString()
  {
    return new StringBuilder().append(strings[0]).append(this.metricId).append(strings[1]).append(this.value).toString();
  }

  public double getStandardDeviation()
  {
    return this.standardDeviation;
  }

  public void setStandardDeviation(double standardDeviation)
  {
    this.standardDeviation = standardDeviation;
  }

  public static MetricSnapshot fromMetricData(MetricData metricData)
  {
    if (metricData == null)
    {
      // A null input yields a placeholder snapshot with id and value both set to -1, not null.
      return new MetricSnapshot(-1L, -1.0F);
    }

    return new MetricSnapshot(metricData);
  }

  /**
   * Builds an array of the same length with one snapshot per element, and null elements become -1
   * placeholders. A null dataArray throws NullPointerException when dataArray.length is read.
   */
  public static MetricSnapshot[] fromMetricDataArray(MetricData[] dataArray)
  {
    int counter = AgentFlags.counter;

    MetricSnapshot[] snapshotArray = new MetricSnapshot[dataArray.length];
    for (int i = 0; i < dataArray.length; i++)
    {
      snapshotArray[i] = fromMetricData(dataArray[i]);

      if (counter != 0)
        break;
    }
    return snapshotArray;
  }

  /**
   * The three deprecated helpers add no logic of their own and only forward to MetricData.
   */
  @Deprecated
  public static MetricValue getSafeMetricValue(MetricData md)
  {
    return MetricData.getSafeMetricValueForTimeslice(md);
  }

  @Deprecated
  public static MetricValue getFirstTimesliceMetricValue(MetricData metricData)
  {
    return MetricData.getMetricValueForFirstTimeslice(metricData);
  }

  @Deprecated
  public static long getFirstTimesliceValue(MetricData md, boolean returnAggregatedValues)
  {
    return MetricData.getMetricValueForFirstTimeslice(md, returnAggregatedValues);
  }

  /**
   * Gives the same result as the no-argument constructor: id 0, value 0, standard deviation 0 and
   * no MetricValue.
   */
  public static MetricSnapshot create()
  {
    return new MetricSnapshot();
  }

  /**
   * Builds the copy through the (long, float) constructor, then sets the standard deviation and
   * the result of metricValue.copy(). A null metricValue stays null.
   */
  public MetricSnapshot copy()
  {
    MetricSnapshot ms = new MetricSnapshot(this.metricId, this.value);
    ms.setStandardDeviation(this.standardDeviation);
    ms.setMetricValue(this.metricValue == null ? null : this.metricValue.copy());
    return ms;
  }

  /**
   * Returns null for a null input and otherwise delegates to copy.
   */
  public static MetricSnapshot copyOf(MetricSnapshot ms)
  {
    return ms == null ? null : ms.copy();
  }

  public MetricValue getMetricValue()
  {
    return this.metricValue;
  }

  public void setMetricValue(MetricValue metricValue)
  {
    this.metricValue = metricValue;
  }

  public boolean equals(Object o)
  {
    if (o == this) return true;
    if (!(o instanceof MetricSnapshot))
    {
      return false;
    }
    MetricSnapshot snapshot = (MetricSnapshot)o;
    // The float and double fields are compared through NumericUtils.areEqual rather than ==.
    // metricValue is compared with its own equals, and two nulls count as equal.
    return (this.metricId == snapshot.metricId)
      && (NumericUtils.areEqual(this.value, snapshot.value))
      && (NumericUtils.areEqual(this.standardDeviation, snapshot.standardDeviation))
      && (this.metricValue == null ? snapshot.metricValue == null : this.metricValue.equals(snapshot.metricValue));
  }

  public int hashCode()
  {
    throw new RuntimeException(strings[2]);
  }

  /**
   * Holds the text pieces used by toString and hashCode, which the static block below fills in.
   */
  private static final String[] strings;

  static {
	 char[] chars;
	 char[] chars2;
	 int length;
	 char c;
	 strings = new String[3];

	chars = "".toCharArray();
	length = chars.length;
	chars2 = chars;

	for (int i = 0; length > i; i++) {
		c = chars2[i];

	switch (i%5){

	case 0:
	c ^= '~';
	break;
 case 1:
	c ^= '\"';
	break;
 case 2:
	c ^= 'X';
	break;
 case 3:
	c ^= '`';
	break;
	default:
	c ^= '5';
	}
	chars2[i] = c;
	}

	strings[ 0 ] = new String(chars2).intern();
	chars = "".toCharArray();
	length = chars.length;
	chars2 = chars;

	for (int i = 0; length > i; i++) {
		c = chars2[i];

	switch (i%5){

	case 0:
	c ^= '~';
	break;
 case 1:
	c ^= '\"';
	break;
 case 2:
	c ^= 'X';
	break;
 case 3:
	c ^= '`';
	break;
	default:
	c ^= '5';
	}
	chars2[i] = c;
	}

	strings[ 1 ] = new String(chars2).intern();
	chars = "".toCharArray();
	length = chars.length;
	chars2 = chars;

	for (int i = 0; length > i; i++) {
		c = chars2[i];

	switch (i%5){

	case 0:
	c ^= '~';
	break;
 case 1:
	c ^= '\"';
	break;
 case 2:
	c ^= 'X';
	break;
 case 3:
	c ^= '`';
	break;
	default:
	c ^= '5';
	}
	chars2[i] = c;
	}

	strings[ 2 ] = new String(chars2).intern();

  }
}
