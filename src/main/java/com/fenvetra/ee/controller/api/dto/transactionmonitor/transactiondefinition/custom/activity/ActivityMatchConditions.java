/*
 * Holds the method-invocation conditions and the nested activity match rules that make up one set
 * of activity match conditions. Two sets are equal when both arrays are equal. hashCode computes
 * its value once and stores it in hash, marking hashCalculated; the two array setters clear that
 * flag so the next hashCode call recomputes.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.custom.activity;

import com.fenvetra.ee.controller.api.dto.SkipField;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataMatchCondition;
import com.fenvetra.ee.util.collections.Equality;
import com.fenvetra.ee.util.collections.HashCombiner;

public class ActivityMatchConditions {
    
    @SkipField
    private static final long serialVersionUID = 1L;

    @SkipField
    private MethodInvocationDataMatchCondition[] conditions;
    @SkipField
    private ActivityMatchRule[] 		subMatchRules;

    // hash cache
    @SkipField
    private transient volatile int hash;
    @SkipField
    private transient volatile boolean hashCalculated;
    
    public MethodInvocationDataMatchCondition[] getConditions() {
		return conditions;
	}

	public void setConditions(
			final MethodInvocationDataMatchCondition[] conditions) {
		this.conditions = conditions;
		this.hashCalculated = false;
	}

    public ActivityMatchRule[] getSubMatchRules() {
		return subMatchRules;
	}

	public void setSubMatchRules(final ActivityMatchRule[] subMatchRules) {
		this.subMatchRules = subMatchRules;
		this.hashCalculated = false;
	}

	public int getHash() {
		return hash;
	}

	/**
	 * Storing a value here does not mark it calculated, and hashCode ignores it unless
	 * hashCalculated is also set true.
	 */
	public void setHash(final int hash) {
		this.hash = hash;
	}

	public boolean isHashCalculated() {
		return hashCalculated;
	}

	public void setHashCalculated(final boolean hashCalculated) {
		this.hashCalculated = hashCalculated;
	}
	
	@Override
	public int hashCode() {
		if(!hashCalculated) {
			// XOR of the two array hashes, so equal array hashes cancel: if both are 7 the result
			// is 0. Editing array elements in place leaves this cached value unchanged, because
			// only the setters clear the flag.
			hash = HashCombiner.hashArray(conditions) ^ HashCombiner.hashArray(subMatchRules);
			hashCalculated = true;
		}
		return hash;
	}

	@Override
	public boolean equals(final Object o) {
		boolean result = (this == o);
    	if (!result && (o instanceof ActivityMatchConditions)) {
    		ActivityMatchConditions other = (ActivityMatchConditions) o;
    		result = Equality.areEqual(conditions, other.conditions)
    			&& Equality.areEqual(subMatchRules, other.subMatchRules);
    	}
    	return result;
	}

   
    
}
