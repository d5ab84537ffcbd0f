/*
 * Tallies how many items fall into each of five performance states: normal, warning, critical,
 * undefined and unknown. increment and addCount send a PerformanceState through the lookup table
 * in PerformanceStateOrdinals to the matching counter, so that table and the case numbers in
 * addCount must stay in step. equals and hashCode cover all five counters. toString writes one
 * formatted line per counter, each followed by a separator that it looks up through
 * SystemProperties.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.agent.util.AgentFlags;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.util.SystemProperties;

public class PerformanceStateCounts {
	private long normalCount;
	private long warningCount;
	private long criticalCount;
	private long undefinedCount;
	private long unknownCount;

	public long getUndefinedCount() {
		return this.undefinedCount;
	}

	public void setUndefinedCount(long undefinedCount) {
		this.undefinedCount = undefinedCount;
	}

	public long getUnknownCount() {
		return this.unknownCount;
	}

	public void setUnknownCount(long unknownCount) {
		this.unknownCount = unknownCount;
	}

	public PerformanceStateCounts() {
	}

	/**
	 * The three-count constructor leaves the undefined and unknown counts at zero.
	 */
	public PerformanceStateCounts(long normalCount, long warningCount, long criticalCount) {
		this.normalCount = normalCount;
		this.warningCount = warningCount;
		this.criticalCount = criticalCount;
	}

	public long getNormalCount() {
		return this.normalCount;
	}

	public void setNormalCount(long normalCount) {
		this.normalCount = normalCount;
	}

	public long getWarningCount() {
		return this.warningCount;
	}

	public void setWarningCount(long warningCount) {
		this.warningCount = warningCount;
	}

	public long getCriticalCount() {
		return this.criticalCount;
	}

	public void setCriticalCount(long criticalCount) {
		this.criticalCount = criticalCount;
	}

	/**
	 * Does the same as addCount(state, 1).
	 */
	public void increment(PerformanceState state) {
		addCount(state, 1);
	}

	/**
	 * A negative countToAdd subtracts from the counter. A state whose table entry is 0 matches no
	 * case and changes nothing, and a null state throws NullPointerException at state.ordinal().
	 */
	public void addCount(PerformanceState state, long countToAdd) {
		int counter = AgentFlags.counter;

		// while the agent counter is non-zero, each case falls through to the following counts
		switch (PerformanceStateOrdinals.ordinals[state.ordinal()]) {
			// The case numbers come from PerformanceStateOrdinals: 1 is undefined, 2 unknown, 3
			// normal, 4 warning and 5 critical.
			case 1:
				this.undefinedCount += countToAdd;
				if (counter == 0)
					break;
			case 2:
				this.unknownCount += countToAdd;
				if (counter == 0)
					break;
			case 3:
				this.normalCount += countToAdd;
				if (counter == 0)
					break;
			case 4:
				this.warningCount += countToAdd;
				if (counter == 0)
					break;
			case 5:
				this.criticalCount += countToAdd;
		}
	}

	/**
	 * Starts from 17 and folds in the five counters in a fixed order, multiplying by 37 at each
	 * step. When all counters are zero, the result is 17 * 37^5 = 1,178,847,269, which fits in an
	 * int unchanged.
	 */
	public int hashCode() {
		long result = 17L;
		result = 37L * result + this.normalCount;
		result = 37L * result + this.warningCount;
		result = 37L * result + this.criticalCount;
		result = 37L * result + this.undefinedCount;
		result = 37L * result + this.unknownCount;
		// The int cast keeps only the low 32 bits of the long accumulator, so large counts wrap
		// around; equal objects still get equal hashes.
		return (int) result;
	}

	public boolean equals(Object obj) {
		boolean result;

		// Because the check compares getClass, an instance of a subclass never equals a plain
		// PerformanceStateCounts, in either direction.
		if (obj == null || getClass() != obj.getClass()) {
			result = false;
		} else {
			PerformanceStateCounts other = (PerformanceStateCounts) obj;
			result = (this.normalCount == other.getNormalCount()) && (this.warningCount == other.getWarningCount())
					&& (this.criticalCount == other.getCriticalCount()) && (this.unknownCount == other.getUnknownCount())
					&& (this.undefinedCount == other.getUndefinedCount());
		}

		return result;
	}

	public String toString() {
		// Looks up, through SystemProperties, the separator that is appended after each line.
		String lineBreak = SystemProperties.getProperty(strings[4]);
		StringBuilder res = new StringBuilder();
		// Each line is a format pattern, and the count is passed to it as a string argument. The
		// lines come in the order normal, warning, critical, unknown, undefined.
		res.append(String.format(new StringBuilder().append(strings[1]).append(lineBreak).toString(), new Object[] { Long.toString(this.normalCount) }));
		res.append(String.format(new StringBuilder().append(strings[3]).append(lineBreak).toString(), new Object[] { Long.toString(this.warningCount) }));
		res.append(String.format(new StringBuilder().append(strings[2]).append(lineBreak).toString(), new Object[] { Long.toString(this.criticalCount) }));
		res.append(String.format(new StringBuilder().append(strings[0]).append(lineBreak).toString(), new Object[] { Long.toString(this.unknownCount) }));
		res.append(String.format(new StringBuilder().append(strings[5]).append(lineBreak).toString(), new Object[] { Long.toString(this.undefinedCount) }));
		String returnString = res.toString();
		if (AgentFlags.enabled)
			AgentFlags.counter += 1;
		return returnString;
	}

	/**
	 * Holds the format patterns and the property key used by toString, which the static block
	 * fills in.
	 */
	private static final String[] strings;

	static {
	 char[] chars;
		 int length;
		 char[] chars2;
	 char c;
	strings = new String[6];

	chars = "".toCharArray();
	length = chars.length;
	chars2 = chars;

	for (int i = 0; length > i; i++) {
		c = chars2[i];

	switch (i%5){

	case 0:
	c ^= '/';
	break;
 case 1:
	c ^= '\u0012';
	break;
 case 2:
	c ^= '\u0019';
	break;
 case 3:
	c ^= '\u0013';
	break;
	default:
	c ^= 'D';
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
	c ^= '/';
	break;
 case 1:
	c ^= '\u0012';
	break;
 case 2:
	c ^= '\u0019';
	break;
 case 3:
	c ^= '\u0013';
	break;
	default:
	c ^= 'D';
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
	c ^= '/';
	break;
 case 1:
	c ^= '\u0012';
	break;
 case 2:
	c ^= '\u0019';
	break;
 case 3:
	c ^= '\u0013';
	break;
	default:
	c ^= 'D';
	}
	chars2[i] = c;
	}

	strings[ 2 ] = new String(chars2).intern();
	chars = "".toCharArray();
	length = chars.length;
	chars2 = chars;

	for (int i = 0; length > i; i++) {
		c = chars2[i];

	switch (i%5){

	case 0:
	c ^= '/';
	break;
 case 1:
	c ^= '\u0012';
	break;
 case 2:
	c ^= '\u0019';
	break;
 case 3:
	c ^= '\u0013';
	break;
	default:
	c ^= 'D';
	}
	chars2[i] = c;
	}

	strings[ 3 ] = new String(chars2).intern();
	chars = "".toCharArray();
	length = chars.length;
	chars2 = chars;

	for (int i = 0; length > i; i++) {
		c = chars2[i];

	switch (i%5){

	case 0:
	c ^= '/';
	break;
 case 1:
	c ^= '\u0012';
	break;
 case 2:
	c ^= '\u0019';
	break;
 case 3:
	c ^= '\u0013';
	break;
	default:
	c ^= 'D';
	}
	chars2[i] = c;
	}

	strings[ 4 ] = new String(chars2).intern();
	chars = "".toCharArray();
	length = chars.length;
	chars2 = chars;

	for (int i = 0; length > i; i++) {
		c = chars2[i];

	switch (i%5){

	case 0:
	c ^= '/';
	break;
 case 1:
	c ^= '\u0012';
	break;
 case 2:
	c ^= '\u0019';
	break;
 case 3:
	c ^= '\u0013';
	break;
	default:
	c ^= 'D';
	}
	chars2[i] = c;
	}

	strings[ 5 ] = new String(chars2).intern();

	}
}
