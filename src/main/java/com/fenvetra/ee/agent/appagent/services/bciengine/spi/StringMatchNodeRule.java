/*
 * Method rule that tests the method name against one StringMatch, using the name's matches for the
 * exact path and its matchesAny for the any path, so the two entry points can answer differently.
 * Equality and hash rest only on the StringMatch.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

public class StringMatchNodeRule extends MethodMatchRule {

	private final StringMatch match;
	private static final String label;
	
	
	static{
		// XOR-decode the label text
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			switch (i % 5) {
				case 0:
					chars[i] ^= 91;
					break;
				case 1:
					chars[i] ^= 20;
					break;
				case 2:
					chars[i] ^= 126;
					break;
				case 3:
					chars[i] ^= 66;
					break;
				default:
					chars[i] ^= 81;
					break;
			}
		}
        label = new String(chars).intern();
	}
	
	public StringMatchNodeRule(StringMatch match) {
		this.match = match;
	}
	
	@Override
	public boolean matches(ClassContext classContext, MethodContext methodContext) {
		return methodContext.getName().matches(match);
	}
	
	@Override
	public boolean matchesAny(ClassContext classContext, MethodContext methodContext) {
		return methodContext.getName().matchesAny(match);
	}
	
	@Override
	public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // getClass equality rejects subclasses, and the hash below follows equals by using only
        // match.
        if (obj == null || getClass() != obj.getClass())
            return false;
		final StringMatchNodeRule other = (StringMatchNodeRule) obj;
		if (!match.equals(other.match))
			return false;
		return true;
	}
	
	@Override
	public int hashCode() {
		return match.hashCode();
	}
	@Override
	public String toString() {
		// The label followed by the match's own text.
		return label + match;
	}
}
