/*
 * Context rule that matches an invocation by the type names of its arguments, testing names
 * against one StringMatch in order and succeeding on the first hit. Equality, hash and text form
 * all derive from that StringMatch, so two rules with equal matches are interchangeable in hashed
 * collections.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.util.AgentFlags;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

public class ArgumentsMatchRule extends ContextRule {
	
	private StringMatch match;
	private static final String label;
	
	static{
		// XOR-decode the label text
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			switch (i % 5) {
				case 0:
					chars[i] ^= 32;
					break;
				case 1:
					chars[i] ^= 113;
					break;
				case 2:
					chars[i] ^= 92;
					break;
				case 3:
					chars[i] ^= 62;
					break;
				default:
					chars[i] ^= 36;
					break;
			}
		}
		
		label = new String(chars).intern();
	}
	
	/**
	 * The match is stored as given with no null check; a null match makes equals and hashCode
	 * throw, and matches too once an argument is present.
	 */
	public ArgumentsMatchRule(StringMatch match) {
		this.match = match;
	}
	
	@Override
	public boolean matches(
	    ClassContext classContext,
	    MethodContext methodContext,
	    InvocationContext invocation) {

		boolean flag = AgentFlags.branchGuard;
		// if any of the arguments match, then we match.  
		if (invocation.getArguments() != null) {
			for (int i = 0; i <invocation.getArguments().length ; i++) {
				if (match.matchString(invocation.getArguments()[i].getTypeName())) {
					return true;
				}
				// only the first argument is checked when the flag is set
				if (flag) {
					break;
				}
			}
		}
		return false;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof ArgumentsMatchRule) {
			return ((ArgumentsMatchRule)obj).match.equals(match);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// 37 * 17 folds to the constant 629, so the hash is 629 plus the match hash.
		return 37 * 17 + match.hashCode();
	}
	@Override
	public String toString() {
		return label + match;
	}
}
