/*
 * Describes one method to match (match type, class, method name, parameter types and conditions on
 * invocation data) and keeps beside it a file name, a start and end line, a no-arguments flag and
 * a gatherer type, which carry @SkipField rather than @FieldOrder. copy builds a new instance
 * field by field, and equals and hashCode both work over the same ten fields. hashCode caches its
 * result in two volatile fields. getRuleContextID and toString draw text from a static
 * thirteen-entry table that the static initializer fills once when the class loads.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.agent.util.AgentFlags;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.ProtoFile;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.SkipField;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;
import com.fenvetra.ee.util.collections.CollectionUtils;
import com.fenvetra.ee.util.collections.Equality;
import com.fenvetra.ee.util.collections.HashCombiner;

@ProtoFile(name = "TransactionMonitor.proto")
public class POJOMethodDefinition
		extends APersistentObject
		implements SingularitySerializable {

	/** Do not modify. */
	@SkipField
	private static final long serialVersionUID = 1;

	/** Match type */
	@FieldOrder(2)
	private POJOMatchType matchType;

	/** Class Name */
	@FieldOrder(3)
	private String className;

	/** Method Name */
	@FieldOrder(4)
	private String methodName;

	/** Parameter types */
	@FieldOrder(5)
	private String[] methodParameterTypes;

	/** Conditions on the method invocation data */
	@FieldOrder(6)
	private MethodInvocationDataMatchCondition[] matchConditions;

	/** file Name */
	@SkipField
	private String fileName;

	/** start line */
	@SkipField
	private int startLineNo;

	/** end line */
	@SkipField
	private int endLineNo;

	/** does this method need to be matched without any parameters */
	@SkipField
	private boolean matchNoArgsOnly;

	/** the data gatherer type */
	@SkipField
	private POJOGathererType gathererType;

	/** cached result of hashCode() */
	@SkipField
	private transient volatile int hashValue;

	/** whether hashValue has been computed */
	@SkipField
	private transient volatile boolean hashValueDetermined;

	/**
	 * Leaves every field at its default: nulls, zero line numbers and a false flag. copy starts
	 * from this and then sets each field. On such an instance getRuleContextID throws until
	 * matchType and className are set.
	 */
	public POJOMethodDefinition() {
	}

	/**
	 * Sets only the four matching fields; matchConditions stays null and the skipped fields keep
	 * their defaults. The caller's array is stored as is, not copied. Called with no parameter
	 * types, Java passes a zero-length array, so the field is empty rather than null; passing an
	 * explicit null leaves it null.
	 */
	public POJOMethodDefinition(POJOMatchType matchType, String className,
	                            String methodName, String... methodParameterTypes) {
		this.matchType = matchType;
		this.className = className;
		this.methodName = methodName;
		this.methodParameterTypes = methodParameterTypes;
	}

	public POJOMatchType getMatchType() {
		return matchType;
	}

	public void setMatchType(POJOMatchType matchType) {
		this.matchType = matchType;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getStartLineNo() {
		return startLineNo;
	}

	public void setStartLineNo(int startLineNo) {
		this.startLineNo = startLineNo;
	}

	public int getEndLineNo() {
		return endLineNo;
	}

	public void setEndLineNo(int endLineNo) {
		this.endLineNo = endLineNo;
	}

	public boolean isMatchNoArgsOnly() {
		return matchNoArgsOnly;
	}

	public void setMatchNoArgsOnly(boolean matchNoArgsOnly) {
		this.matchNoArgsOnly = matchNoArgsOnly;
	}

	public POJOGathererType getGathererType() {
		return gathererType;
	}

	public void setGathererType(POJOGathererType gathererType) {
		this.gathererType = gathererType;
	}

	public String[] getMethodParameterTypes() {
		return methodParameterTypes;
	}

	public void setMethodParameterTypes(String... methodParameterTypes) {
		this.methodParameterTypes = methodParameterTypes;
	}

	public MethodInvocationDataMatchCondition[] getMatchConditions() {
		return matchConditions;
	}

	public void setMatchConditions(MethodInvocationDataMatchCondition... matchConditions) {
		this.matchConditions = matchConditions;
	}

	/**
	 * Recomputes the ID on every call as a base-31 polynomial. It starts from matchType's hash,
	 * then for each further field multiplies by 31 and adds that field's part: nulls add 0, the
	 * flag adds 1 or 0, and the hash of strings[0] comes last. Unlike hashCode it ignores
	 * matchConditions. matchType and className are dereferenced without a check, so either being
	 * null throws NullPointerException.
	 */
	public int getRuleContextID() {
		int prime = 31;
		int result = matchType.hashCode();
		result = result * prime + className.hashCode();
		result = result * prime + ((methodName == null)? 0: methodName.hashCode());
		result = result * prime + ((fileName == null)? 0: fileName.hashCode());
		// With startLineNo 10 and endLineNo 12, these two steps turn a running value r into
		// (r*31+10)*31+12, that is 961r+322; int arithmetic wraps silently on overflow.
		result = result * prime + startLineNo;
		result = result * prime + endLineNo;
		result = result * prime + (matchNoArgsOnly? 1: 0);
		result = result * prime + ((gathererType == null)? 0: gathererType.hashCode());
		result = result * prime + ((methodParameterTypes == null)?
			0: CollectionUtils.arrayHashCode(methodParameterTypes));
		result = result * prime + strings[0].hashCode();
		return result;
	}

	/**
	 * Discards the value: getRuleContextID never reads a stored ID, so calling this has no effect.
	 */
	public void setRuleContextID(int ruleContextID) {
		// nothing to do here
	}

	/**
	 * Builds a fresh instance through the no-arg constructor and setters. Strings, match type and
	 * gatherer type are handed over as the same references. Parameter types go through a list into
	 * a new array of the original length, and match conditions go through
	 * APersistentObject.getCopies. hashValue and hashValueDetermined are not carried over, so the
	 * copy computes its own hash on first use.
	 */
	@Override
	public POJOMethodDefinition copy() {
		POJOMethodDefinition copy = new POJOMethodDefinition();
		copy.setClassName(className);
		copy.setMatchType(matchType);
		copy.setMethodName(methodName);
		copy.setFileName(fileName);
		copy.setStartLineNo(startLineNo);
		copy.setEndLineNo(endLineNo);
		copy.setMatchNoArgsOnly(matchNoArgsOnly);
		copy.setGathererType(gathererType);
		// The null test keeps a null array null; without it, reading methodParameterTypes.length
		// would throw.
		copy.setMethodParameterTypes(methodParameterTypes == null?
			null: CollectionUtils.toArray(CollectionUtils.asList(methodParameterTypes), new String[methodParameterTypes.length]));
		copy.setMatchConditions(APersistentObject.getCopies(MethodInvocationDataMatchCondition.class, matchConditions));
		return copy;
	}

	public int getHashValue() {
		return hashValue;
	}

	public void setHashValue(int hashValue) {
		this.hashValue = hashValue;
	}

	public boolean isHashValueDetermined() {
		return hashValueDetermined;
	}

	/**
	 * With these accessors outside code can preset the cache. If hashValueDetermined is set to
	 * true, hashCode returns whatever hashValue holds without recomputing it.
	 */
	public void setHashValueDetermined(boolean hashValueDetermined) {
		this.hashValueDetermined = hashValueDetermined;
	}

	/**
	 * Computes once, then caches. The value XORs four parts: a combined hash of match type, class
	 * and method; an array hash of file name, line range, gatherer type and the flag as 1 or 0;
	 * and array hashes of the parameter types and of the match conditions. No setter clears
	 * hashValueDetermined, so the cache reflects the fields as they were at the first call. Later
	 * changes, for example while the object sits in a HashSet, are not seen.
	 */
	@Override
	public int hashCode() {
		if (!hashValueDetermined) {
			hashValue = HashCombiner.combine(matchType, className, methodName) ^
				HashCombiner.hashArray(new Object[]{fileName, startLineNo, endLineNo, gathererType,
					matchNoArgsOnly? 1: 0}) ^ HashCombiner.hashArray(methodParameterTypes) ^
				HashCombiner.hashArray(matchConditions);
			// Set only after hashValue is written. Both fields are volatile, so a thread that
			// reads the flag as true also sees the finished value.
			hashValueDetermined = true;
		}
		return hashValue;
	}

	/**
	 * Compares the same ten fields that hashCode uses, each through Equality.isEqual. The identity
	 * test skips the field walk for the same object. A null or an unrelated type fails the
	 * instanceof test and yields false, while subclasses pass it.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result = this == obj;
		if (!result && obj instanceof POJOMethodDefinition) {
			POJOMethodDefinition that = (POJOMethodDefinition)obj;
			result = Equality.isEqual(matchType, that.matchType) &&
				Equality.isEqual(className, that.className) &&
				Equality.isEqual(methodName, that.methodName) &&
				Equality.isEqual(fileName, that.fileName) &&
				Equality.isEqual(startLineNo, that.startLineNo) &&
				Equality.isEqual(endLineNo, that.endLineNo) &&
				Equality.isEqual(matchNoArgsOnly, that.matchNoArgsOnly) &&
				Equality.isEqual(gathererType, that.gathererType) &&
				Equality.isEqual(methodParameterTypes, that.methodParameterTypes) &&
				Equality.isEqual(matchConditions, that.matchConditions);
		}
		return result;
	}

	/**
	 * Appends each field after a label from the strings table. Most values are closed with an
	 * apostrophe. The two arrays are rendered as lists, or as strings[9] when null. A closing
	 * brace ends the text.
	 */
	@Override
	public String toString() {
		int mode = AgentFlags.mode;
		final StringBuilder sb = new StringBuilder();
		sb.append(strings[4]);
		sb.append(strings[1]).append(matchType);
		sb.append(strings[10]).append(className).append('\'');
		sb.append(strings[7]).append(methodName).append('\'');
		sb.append(strings[3]).append(fileName).append('\'');
		sb.append(strings[11]).append(startLineNo).append('\'');
		sb.append(strings[12]).append(endLineNo).append('\'');
		sb.append(strings[5]).append(String.valueOf(matchNoArgsOnly)).append('\'');
		sb.append(strings[2]).append(gathererType).append('\'');
		sb.
			append(strings[6]).append(methodParameterTypes == null? strings[9]: CollectionUtils.asList(
				methodParameterTypes).toString());
		sb.
			append(strings[8]).append(matchConditions == null? strings[9]: CollectionUtils.asList(matchConditions).
				toString());
		sb.append('}');
		String str = sb.toString();
		if (mode != 0) {
			AgentFlags.state = !AgentFlags.state;
		}
		return str;
	}

	/**
	 * Thirteen entries, filled once by the static block below. Each index from 0 to 12 is read by
	 * either getRuleContextID or toString.
	 */
	private static final String[] strings;

	static {
		// Builds each of the thirteen entries the same way: take a literal's characters, XOR each
		// with a key character picked by its position modulo 5 from a fixed five-character cycle,
		// then intern the resulting string.
		String[] tmp = new String[13];
		int i;
		int len;
		char[] str;
		char[] tmp3;
		int m;
		int n;
		char c1;
		String tmp2;
		String tmp4;
		String tmp5;
		String tmp6;
		str = "".toCharArray();
		len = str.length;
		tmp3 = str;
		// Runs once per character of the literal. Position i uses key i % 5, so positions 0 and 5
		// share a key character, as do 1 and 6.
		for (i = 0 ; len > i ; i++) {
			m = i;
			n = tmp3[m];
			switch (i % 5) {
				case 0:
					c1 = 'd';
					break;
				case 1:
					c1 = 'Y';
					break;
				case 2:
					c1 = 'Q';
					break;
				case 3:
					c1 = '\u0016';
					break;
				default:
					c1 = 'R';
					break;
			}
			tmp3[m] = (char)(n ^ c1);
		}
		tmp2 = new String(tmp3).intern();
		tmp[0] = tmp2;
		str = "".toCharArray();
		len = str.length;
		tmp3 = str;
		for (i = 0 ; len > i ; i++) {
			m = i;
			n = tmp3[m];
			switch (i % 5) {
				case 0:
					c1 = 'd';
					break;
				case 1:
					c1 = 'Y';
					break;
				case 2:
					c1 = 'Q';
					break;
				case 3:
					c1 = '\u0016';
					break;
				default:
					c1 = 'R';
					break;
			}
			tmp3[m] = (char)(n ^ c1);
		}
		tmp4 = new String(tmp3).intern();
		tmp[1] = tmp4;
		str = "".toCharArray();
		len = str.length;
		tmp3 = str;
		for (i = 0 ; len > i ; i++) {
			m = i;
			n = tmp3[m];
			switch (i % 5) {
				case 0:
					c1 = 'd';
					break;
				case 1:
					c1 = 'Y';
					break;
				case 2:
					c1 = 'Q';
					break;
				case 3:
					c1 = '\u0016';
					break;
				default:
					c1 = 'R';
					break;
			}
			tmp3[m] = (char)(n ^ c1);
		}
		tmp5 = new String(tmp3).intern();
		tmp[2] = tmp5;
		str = "".toCharArray();
		len = str.length;
		tmp3 = str;
		for (i = 0 ; len > i ; i++) {
			m = i;
			n = tmp3[m];
			switch (i % 5) {
				case 0:
					c1 = 'd';
					break;
				case 1:
					c1 = 'Y';
					break;
				case 2:
					c1 = 'Q';
					break;
				case 3:
					c1 = '\u0016';
					break;
				default:
					c1 = 'R';
					break;
			}
			tmp3[m] = (char)(n ^ c1);
		}
		tmp5 = new String(tmp3).intern();
		tmp[3] = tmp5;
		str = "".toCharArray();
		len = str.length;
		tmp3 = str;
		for (i = 0 ; len > i ; i++) {
			m = i;
			n = tmp3[m];
			switch (i % 5) {
				case 0:
					c1 = 'd';
					break;
				case 1:
					c1 = 'Y';
					break;
				case 2:
					c1 = 'Q';
					break;
				case 3:
					c1 = '\u0016';
					break;
				default:
					c1 = 'R';
					break;
			}
			tmp3[m] = (char)(n ^ c1);
		}
		tmp6 = new String(tmp3).intern();
		tmp[4] = tmp6;
		str = "".toCharArray();
		len = str.length;
		tmp3 = str;
		for (i = 0 ; len > i ; i++) {
			m = i;
			n = tmp3[m];
			switch (i % 5) {
				case 0:
					c1 = 'd';
					break;
				case 1:
					c1 = 'Y';
					break;
				case 2:
					c1 = 'Q';
					break;
				case 3:
					c1 = '\u0016';
					break;
				default:
					c1 = 'R';
					break;
			}
			tmp3[m] = (char)(n ^ c1);
		}
		tmp6 = new String(tmp3).intern();
		tmp[5] = tmp6;
		str = "".toCharArray();
		len = str.length;
		tmp3 = str;
		for (i = 0 ; len > i ; i++) {
			m = i;
			n = tmp3[m];
			switch (i % 5) {
				case 0:
					c1 = 'd';
					break;
				case 1:
					c1 = 'Y';
					break;
				case 2:
					c1 = 'Q';
					break;
				case 3:
					c1 = '\u0016';
					break;
				default:
					c1 = 'R';
					break;
			}
			tmp3[m] = (char)(n ^ c1);
		}
		tmp6 = new String(tmp3).intern();
		tmp[6] = tmp6;
		str = "".toCharArray();
		len = str.length;
		tmp3 = str;
		for (i = 0 ; len > i ; i++) {
			m = i;
			n = tmp3[m];
			switch (i % 5) {
				case 0:
					c1 = 'd';
					break;
				case 1:
					c1 = 'Y';
					break;
				case 2:
					c1 = 'Q';
					break;
				case 3:
					c1 = '\u0016';
					break;
				default:
					c1 = 'R';
					break;
			}
			tmp3[m] = (char)(n ^ c1);
		}
		tmp6 = new String(tmp3).intern();
		tmp[7] = tmp6;
		str = "".toCharArray();
		len = str.length;
		tmp3 = str;
		for (i = 0 ; len > i ; i++) {
			m = i;
			n = tmp3[m];
			switch (i % 5) {
				case 0:
					c1 = 'd';
					break;
				case 1:
					c1 = 'Y';
					break;
				case 2:
					c1 = 'Q';
					break;
				case 3:
					c1 = '\u0016';
					break;
				default:
					c1 = 'R';
					break;
			}
			tmp3[m] = (char)(n ^ c1);
		}
		tmp6 = new String(tmp3).intern();
		tmp[8] = tmp6;
		str = "".toCharArray();
		len = str.length;
		tmp3 = str;
		for (i = 0 ; len > i ; i++) {
			m = i;
			n = tmp3[m];
			switch (i % 5) {
				case 0:
					c1 = 'd';
					break;
				case 1:
					c1 = 'Y';
					break;
				case 2:
					c1 = 'Q';
					break;
				case 3:
					c1 = '\u0016';
					break;
				default:
					c1 = 'R';
					break;
			}
			tmp3[m] = (char)(n ^ c1);
		}
		tmp6 = new String(tmp3).intern();
		tmp[9] = tmp6;
		str = "".toCharArray();
		len = str.length;
		tmp3 = str;
		for (i = 0 ; len > i ; i++) {
			m = i;
			n = tmp3[m];
			switch (i % 5) {
				case 0:
					c1 = 'd';
					break;
				case 1:
					c1 = 'Y';
					break;
				case 2:
					c1 = 'Q';
					break;
				case 3:
					c1 = '\u0016';
					break;
				default:
					c1 = 'R';
					break;
			}
			tmp3[m] = (char)(n ^ c1);
		}
		tmp6 = new String(tmp3).intern();
		tmp[10] = tmp6;
		str = "".toCharArray();
		len = str.length;
		tmp3 = str;
		for (i = 0 ; len > i ; i++) {
			m = i;
			n = tmp3[m];
			switch (i % 5) {
				case 0:
					c1 = 'd';
					break;
				case 1:
					c1 = 'Y';
					break;
				case 2:
					c1 = 'Q';
					break;
				case 3:
					c1 = '\u0016';
					break;
				default:
					c1 = 'R';
					break;
			}
			tmp3[m] = (char)(n ^ c1);
		}
		tmp6 = new String(tmp3).intern();
		tmp[11] = tmp6;
		str = "".toCharArray();
		len = str.length;
		tmp3 = str;
		for (i = 0 ; len > i ; i++) {
			m = i;
			n = tmp3[m];
			switch (i % 5) {
				case 0:
					c1 = 'd';
					break;
				case 1:
					c1 = 'Y';
					break;
				case 2:
					c1 = 'Q';
					break;
				case 3:
					c1 = '\u0016';
					break;
				default:
					c1 = 'R';
					break;
			}
			tmp3[m] = (char)(n ^ c1);
		}
		tmp6 = new String(tmp3).intern();
		tmp[12] = tmp6;
		// Assigning the finished array last means strings never points at a partly filled table.
		strings = tmp;
	}
}
