/*
 * Holds one match operand that is either text or a long, with a numeric flag saying which one
 * applies, plus a validity flag. The string constructor asks MatchStringUtils whether the text is
 * valid, and the long constructor always marks the value valid. toString, hashCode and equals each
 * read only the field that the numeric flag selects, so the unused field never affects output or
 * comparison.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.MatchStringUtils;

public class MatchValue
{
	private String stringValue;
	private long longValue;
	private boolean numeric;
	private boolean valid = true;

	public MatchValue(String stringValue)
	{
		this.stringValue = stringValue;
		this.numeric = false;

		// Text operands get their validity from MatchStringUtils, while numeric operands need no
		// check.
		this.valid = MatchStringUtils.isValid(stringValue);
	}

	public MatchValue(long longValue)
	{
		this.longValue = longValue;
		this.numeric = true;

		this.valid = true;
	}

	/**
	 * Leaves valid at its default of true; copy uses this constructor and then sets every field
	 * itself.
	 */
	public MatchValue()
	{
	}

	public MatchValue copy()
	{
		MatchValue mv = new MatchValue();
		mv.setStringValue(getStringValue());
		mv.setLongValue(getLongValue());
		mv.setNumeric(isNumeric());
		mv.setValid(isValid());
		return mv;
	}

	public String getStringValue()
	{
		return this.stringValue;
	}

	public void setStringValue(String stringValue)
	{
		this.stringValue = stringValue;
	}

	public long getLongValue()
	{
		return this.longValue;
	}

	public void setLongValue(long longValue)
	{
		this.longValue = longValue;
	}

	public boolean isNumeric()
	{
		return this.numeric;
	}

	public void setNumeric(boolean numeric)
	{
		this.numeric = numeric;
	}

	public String toString()
	{
		return this.numeric ? String.valueOf(this.longValue) : this.stringValue;
	}

	public boolean isValid()
	{
		return this.valid;
	}

	public void setValid(boolean valid)
	{
		this.valid = valid;
	}

	/**
	 * Hashes the boxed long or the string, whichever equals compares, so equal values hash alike.
	 */
	public int hashCode()
	{
		Object value = this.stringValue;
		if (this.numeric) {
			value = Long.valueOf(this.longValue);
		}
		return APersistentObject.calculateHashCode(value);
	}

	public boolean equals(Object obj)
	{
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof MatchValue)) {
			return false;
		}
		MatchValue that = (MatchValue)obj;
		// A numeric value never equals a text value, even when they print the same, such as 5 and
		// "5".
		if (that.numeric != this.numeric) {
			return false;
		}
		if (this.numeric) {
			return this.longValue == that.longValue;
		}
		return this.stringValue.equals(that.stringValue);
	}
}
