/*
 * Describes one activity match rule as a match type, a name and an optional gatherer
 * configuration, and compares rules by value on all three. Its hash is computed from those fields
 * on the first hashCode call and cached; every field setter clears hashCalculated so a change is
 * reflected on the next call.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.custom.activity;

import com.fenvetra.ee.controller.api.dto.SkipField;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;
import com.fenvetra.ee.util.collections.Equality;
import com.fenvetra.ee.util.collections.HashCombiner;

public class ActivityMatchRule {
    
    @SkipField
    private static final long serialVersionUID = 1L;

    @SkipField
    private POJOMatchType 	matchType; 
    @SkipField
    private String 			name; 
    @SkipField
    private MethodInvocationDataGathererConfig			gathererConfig;
    
    // hash cache
    @SkipField
    private transient volatile int hash;
    @SkipField
    private transient volatile boolean hashCalculated;
    
    public ActivityMatchRule() {
    	super();
    }

	/**
	 * Leaves gathererConfig null; set it afterwards through setGathererConfig, which also clears
	 * the cached hash.
	 */
	public ActivityMatchRule(final POJOMatchType matchType, final String name) {
		super();
		this.matchType = matchType;
		this.name = name;
	}

	public MethodInvocationDataGathererConfig getGathererConfig() {
		return gathererConfig;
	}
	public void setGathererConfig(final MethodInvocationDataGathererConfig gathererConfig) {
		this.gathererConfig = gathererConfig;
		this.hashCalculated = false;
	}
	public POJOMatchType getMatchType() {
		return matchType;
	}

	public void setMatchType(final POJOMatchType matchType) {
		this.matchType = matchType;
		this.hashCalculated = false;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
		this.hashCalculated = false;
	}

	public int getHash() {
		return hash;
	}

	/**
	 * Only stores the value; hashCode returns it unchanged only while hashCalculated is true, so
	 * pair this with setHashCalculated when restoring a cached hash.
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
			// Uses the same three fields that equals compares, so equal rules hash alike; the
			// fields are read at call time, not at construction.
			hash =(HashCombiner.combine(matchType, name, gathererConfig) );
			hashCalculated = true;
		}
		return hash;
	}

	@Override
	public boolean equals(final Object o) {
		boolean result = (this == o);
    	if (!result && (o instanceof ActivityMatchRule)) {
    		ActivityMatchRule other = (ActivityMatchRule) o;
    		result = Equality.areEqual(matchType, other.matchType)
    			&& Equality.areEqual(name, other.name)
    			&& Equality.areEqual(gathererConfig, other.gathererConfig);
    	}
    	return result;
	}
    
}
