/*
 * Method rule that accepts a method when its name satisfies one StringMatch through the name
 * object's matchesDescendant check. matches and matchesAny answer alike, and equality, hash and
 * text form rest solely on the StringMatch.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

public class NodeMatchRule extends MethodMatchRule{
	
	private final StringMatch match;
    private static final String label;
    
    
    static{
        // XOR-decode the label text
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 37;
                    break;
                case 1:
                    chars[i] ^= 83;
                    break;
                case 2:
                    chars[i] ^= 111;
                    break;
                case 3:
                    chars[i] ^= 66;
                    break;
                default:
                    chars[i] ^= 99;
                    break;
            }
        }
        
        label = new String(chars).intern();
    }

    /**
     * No null check here, unlike the pattern-based rules; a null match is passed unchanged to
     * matchesDescendant and makes equals and hashCode throw NullPointerException.
     */
    public NodeMatchRule(StringMatch match) {
		this.match = match;
	}
	
	@Override
	public boolean matches(ClassContext classContext, MethodContext methodContext) {
	    // Forwards to matchesAny so both entry points share one descendant test.
	    return matchesAny(classContext, methodContext);
	}
	
	@Override
	public boolean matchesAny(ClassContext classContext, MethodContext methodContext) {
		
	    return methodContext.getName().matchesDescendant(match);
		
	}
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Exact class comparison keeps a NodeMatchRule from equalling a subclass instance, even
        // one holding the same match.
        if (obj == null || getClass() != obj.getClass())
            return false;
        final NodeMatchRule other = (NodeMatchRule) obj;
        if (!match.equals(other.match))
            return false;
        return true;
    }
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Same hash as a DeepMatchRule with an equal match, but equals still separates them by
        // class.
        return match.hashCode();
    }
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // The label followed by the match's own toString.
        return label + match;
    }
}
