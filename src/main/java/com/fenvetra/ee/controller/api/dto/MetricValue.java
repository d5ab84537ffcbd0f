/*
 * Holds one metric reading: a main value plus min, max, current, sum, count, group count, standard
 * deviation, occurrence count and a useRange flag. Each constructor fills a different subset of
 * these fields and leaves the rest at zero or false. getTypedValue picks the field that a
 * FunctionType asks for and falls back to the main value. The copy constructor, copy(), equals()
 * and hashCode() all cover the same ten fields, so a copy compares equal to its source.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.FunctionType;
import com.fenvetra.ee.util.collections.NumericUtils;

import java.io.Serializable;

public class MetricValue
    implements Serializable
{
    private static final long serialVersionUID = 1L;
        
    private long value;
    private long min;
    private long max;
    private long current;
    private long sum;
    private long count;
    /**
     * True only when set by a constructor that takes it, by the six-argument constructor, or by
     * setUseRange. getTypedValue never reads it, but equals and hashCode do.
     */
    private boolean useRange;
    private long groupCount;    
    /**
     * equals compares this field through NumericUtils.areEqual rather than ==.
     */
    private double standardDeviation;
    /**
     * Set only through setOccurances or by copying; no constructor takes it. It still takes part
     * in toString, equals and hashCode.
     */
    private int occurances;

    /**
     * Holds seven label texts that toString reads in the order 5, 3, 2, 6, 0, 1, 4.
     */
    private static final String[] STRINGS;

    // Decodes the label texts used by toString().
    static {
        String[] strings = new String[7];
        for (int n = 0; n < strings.length; n++) {
            char[] chars = "".toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                // The mask depends on the character position modulo 5, so positions k and k+5 use
                // the same mask.
                switch (k % 5) {
                    case 0:
                        mask = 121;
                        break;
                    case 1:
                        mask = 29;
                        break;
                    case 2:
                        mask = 59;
                        break;
                    case 3:
                        mask = 126;
                        break;
                    default:
                        mask = 89;
                        break;
                }
                chars[k] = (char) (chars[k] ^ mask);
            }
            // Interning lets equal texts share one instance.
            strings[n] = new String(chars).intern();
        }
        STRINGS = strings;
    }
    
    public MetricValue()
    {
    }
    
    /**
     * Delegates with a standard deviation of 0; current, sum, count, groupCount and occurances
     * stay 0.
     */
    public MetricValue(long value, long min, long max, boolean useRange)
    {
        this(value, min, max, useRange, 0);
    }
    
    public MetricValue(long value, long min, long max, boolean useRange, double standardDeviation)
    {
        this.value = value;
        this.min = min;
        this.max = max;
        this.useRange = useRange;
        this.standardDeviation = standardDeviation;
    }
    

    /**
     * For example, new MetricValue(42) has min and max of 0 and useRange false, so
     * getTypedValue(MAX) returns 0 while getValue() returns 42.
     */
    public MetricValue(long value)
    {
        this(value, 0L, 0L, false);
    }
    
    /**
     * Setting every range field forces useRange to true. standardDeviation, groupCount and
     * occurances stay 0 and must be set afterwards if they are needed.
     */
    public MetricValue(long value, long min, long max, long current, long sum, long count)
    {
        this.value = value;
        this.min = min;
        this.max = max;
        this.current = current;
        this.sum = sum;
        this.count = count;
        useRange = true;
    }
    
    public MetricValue(long value, long count)
    {
        //only value and count are populated, useRange is by default false
        this.value = value;
        this.count = count;
    }
    
    /**
     * Copies all ten fields, so the result equals the argument. A null argument throws
     * NullPointerException on the first field read.
     */
    public MetricValue(MetricValue metricValue)
    {
        count = metricValue.count;
        current = metricValue.current;
        max = metricValue.max;
        min = metricValue.min;
        occurances = metricValue.occurances;
        standardDeviation = metricValue.standardDeviation;
        sum = metricValue.sum;
        useRange = metricValue.useRange;
        value = metricValue.value;
        groupCount = metricValue.groupCount;
    }
    
    public long getValue()
    {
        return value;
    }
    
    public void setValue(long value)
    {
        this.value = value;
    }
    
    public long getMin()
    {
        return min;
    }
    
    public void setMin(long min)
    {
        this.min = min;
    }
    
    public long getMax()
    {
        return max;
    }
    
    public void setMax(long max)
    {
        this.max = max;
    }
    
    public long getCurrent()
    {
        return current;
    }
    
    public void setCurrent(long current)
    {
        this.current = current;
    }
    
    public long getSum()
    {
        return sum;
    }
    
    public void setSum(long sum)
    {
        this.sum = sum;
    }
    
    public long getCount()
    {
        return count;
    }
    
    public long getGroupCount()
    {
        return groupCount;
    }
    
    public void setGroupCount(long groups)
    {
        groupCount = groups;
    }
    
    public void setCount(long count)
    {
        this.count = count;
    }
    
    public boolean isUseRange()
    {
        return useRange;
    }
    
    public void setUseRange(boolean useRange)
    {
        this.useRange = useRange;
    }
    
    public String toString()
    {
    	// Puts labels between value, min, max, sum, count, standard deviation and occurrences.
    	// current, groupCount and useRange are not printed.
    	return STRINGS[5] + value + STRINGS[3] + min + STRINGS[2] + max + STRINGS[6] + sum + STRINGS[0] + count + STRINGS[1] + getStandardDeviation() + STRINGS[4] + getOccurances();
    }
    

	public void setStandardDeviation(double standardDeviation) {
		this.standardDeviation = standardDeviation;
	}

	public double getStandardDeviation() {
		return standardDeviation;
	}

	public int getOccurances() {
		return occurances;
	}

	public void setOccurances(int occurances) {
		this.occurances = occurances;
	}

	/**
	 * Every field is a primitive, so later setter calls on the copy never change this instance.
	 */
	public MetricValue copy() {
		return new MetricValue(this);
	}
	
	/**
	 * A null type and any type without its own case return the main value. For example, with new
	 * MetricValue(10, 1, 20, 5, 30, 3), getTypedValue(SUM) gives 30 and getTypedValue(null) gives
	 * 10.
	 */
	public long getTypedValue(FunctionType type) {
        if (type == null)
            return getValue();
        
        switch (type) {
          case CURRENT:
            return getCurrent();
          case SUM:
            return getSum();
          case COUNT:
            return getCount();
          case GROUP_COUNT:
            return getGroupCount(); 
          case MIN:
            return getMin();
          case MAX:
            return getMax();
          default:
            return getValue();
        }
    }
	
	public boolean equals(Object o) {
	  if (o == this) return true;
	  if (!(o instanceof MetricValue)) return false;
	  MetricValue mv = (MetricValue)o;
      // Two instances are equal only when all ten fields match, including useRange, groupCount and
      // occurances.
      return    value == mv.value
             && min == mv.min
             && max == mv.max
             && current == mv.current
             && sum == mv.sum
             && count == mv.count
             && useRange == mv.useRange
             && NumericUtils.areEqual(standardDeviation, mv.standardDeviation)
             && occurances == mv.occurances
             && groupCount == mv.groupCount;
	}
    
    public int hashCode() {
      int result = 0;
      // Each long is folded to an int by XOR-ing its high and low 32 bits. Each step multiplies
      // the running result by 31 first, so swapping two field values usually changes the hash.
      result = 31*result + (int)(value ^ (value >>> 32));
      result = 31*result + (int)(min ^ (min >>> 32));
      result = 31*result + (int)(max ^ (max >>> 32));
      result = 31*result + (int)(current ^ (current >>> 32));
      result = 31*result + (int)(sum ^ (sum >>> 32));
      result = 31*result + (int)(count ^ (count >>> 32));
      result = 31*result + (useRange ? 1 : 0);
      result = 31*result + (int)(groupCount ^ (groupCount >>> 32));
      // The double's bit pattern is hashed the same way as the long fields.
      long temp = Double.doubleToLongBits(standardDeviation);
      result = 31*result + (int)(temp ^ (temp >>> 32));
      result = 31*result + occurances;
      return result;
    }
    
}
