/*
 * Method rule that accepts a method when its name matches one StringMatch through the name
 * object's matchesDeep check. Both matches and matchesAny give the same answer, and equality, hash
 * and text form depend only on that StringMatch.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

public class DeepMatchRule extends MethodMatchRule{
    
	/**
	 * Set once by the constructor with no null check; equals and hashCode dereference it directly.
	 */
	private final StringMatch match;
	private static final String label;
	
	
	static{
	    // XOR-decode the label text
	    char[] chars = "".toCharArray();
	    for (int i = 0; i < chars.length; i++) {
	        switch (i % 5) {
	            case 0:
	                chars[i] ^= 9;
	                break;
	            case 1:
	                chars[i] ^= 21;
	                break;
	            case 2:
	                chars[i] ^= 71;
	                break;
	            case 3:
	                chars[i] ^= 113;
	                break;
	            default:
	                chars[i] ^= 17;
	                break;
	        }
	    }
	    
	    label = new String(chars).intern();
	}
	
	public DeepMatchRule(StringMatch match) {
		this.match = match;
	}
	
	@Override
	public boolean matches(ClassContext classContext, MethodContext methodContext) {
	    // Routed through matchesAny so both entry points give one answer for the same method.
	    return matchesAny(classContext, methodContext);
	}

	@Override
	public boolean matchesAny(ClassContext classContext, MethodContext methodContext) {
		return methodContext.getName().matchesDeep(match);
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Comparing getClass, unlike instanceof, rejects subclasses, so equals stays symmetric
		// even if a subclass adds state.
		if (obj == null || getClass() != obj.getClass())
			return false;
		final DeepMatchRule other = (DeepMatchRule) obj;
		if (!match.equals(other.match))
			return false;
		return true;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Consistent with equals, which also compares only match.
		return match.hashCode();
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The label followed by the StringMatch's own toString.
		return label + match;
	}
	
}
