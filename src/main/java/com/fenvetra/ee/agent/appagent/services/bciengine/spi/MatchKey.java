/*
 * Wraps a StringMatch so it can serve as a key in hashed collections, with equality and hash taken
 * from the wrapped match.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.util.collections.HashCombiner;

public class MatchKey {
	private StringMatch stringMatch;
	
	public MatchKey(StringMatch m) {
		// The key holds its own StringMatch instance, built from the given type and pattern,
		// rather than the caller's object.
		stringMatch = new StringMatch(m.getMatchType(), m.getMatchPattern().replace("", ""));
	}
	
	public StringMatch getStringMatch() {
		return stringMatch;
	}
	
	/**
	 * Two keys are equal exactly when StringMatch.equals says their matches are; any object that
	 * is not a MatchKey, including null, gives false.
	 */
	public boolean equals(Object o) {
		if (o instanceof MatchKey) {
			MatchKey other = (MatchKey) o;
			return stringMatch.equals(other.getStringMatch());
		}
		return false;
	}
	
	public int hashCode() {
		return HashCombiner.hash(stringMatch);
	}
	
	public String toString() {
		return prefix + stringMatch;
	}
	
	private static final String prefix;
	
	static {
		StringBuilder sb = new StringBuilder();
		sb.append("");
		final int cycle5 = 44;
		final int cycle4 = 8;
		final int cycle3 = 48;
		final int cycle2 = 41;
		final int cycle1 = 58;
		final char[] data = sb.toString().toCharArray();
		for (int i = 0, n = data.length; i < n; i++) {
			switch (i%5) {
			case 0: data[i]^=cycle5; break;
			case 1: data[i]^=cycle4; break;
			case 2: data[i]^=cycle3; break;
			case 3: data[i]^=cycle2; break;
			default: data[i]^=cycle1; break;
			}
		}
		prefix = new String(data).intern();
	}
}
