/*
 * Combines two context rules so that a class, method and invocation context matches only when both
 * rules match. Construction rejects a null side with IllegalArgumentException. Matching evaluates
 * the left rule first and stops there when it fails. Equality ignores order, so And(a, b) equals
 * And(b, a), and the hash adds the two sides' hashes so that swapped rules hash alike.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.util.AgentFlags;

public class AndContextRule extends ContextRule {

    private ContextRule left;
    private ContextRule right;
    private static final String label;
    
    
    static{
    	// XOR-decode the label text
    	char[] chars = "".toCharArray();
    	for (int i = 0; i < chars.length; i++) {
    	    switch (i % 5) {
    	        case 0:
    	            chars[i] ^= 34;
    	            break;
    	        case 1:
    	            chars[i] ^= 102;
    	            break;
    	        case 2:
    	            chars[i] ^= 22;
    	            break;
    	        case 3:
    	            chars[i] ^= 50;
    	            break;
    	        default:
    	            chars[i] ^= 120;
    	            break;
    	    }
    	}
        
        label = new String(chars).intern();
    }
    
    public AndContextRule(ContextRule left, ContextRule right){
        // Both sides must be present because matches, equals and hashCode call methods on them
        // without checking for null.
        if(left == null || right == null){
            throw new IllegalArgumentException(label);
        }
        this.left = left;
        this.right = right;
    }
    
    @Override
    public boolean matches(
        ClassContext classContext,
        MethodContext methodContext,
        InvocationContext invocation) {

        // The right rule is never evaluated when the left one fails, so any work done in
        // right.evaluate is skipped in that case.
        return left.evaluate(classContext, methodContext, invocation) &&
            right.evaluate(classContext, methodContext, invocation);
    }
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof AndContextRule) {
            AndContextRule rule = (AndContextRule) obj;
            // Both pairings are compared so that equality holds whichever side each rule was given
            // on.
            return ((rule.left.equals(left) && rule.right.equals(right)) || 
                    (rule.left.equals(right) && rule.right.equals(left)));
        }
        return false;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        boolean flag = AgentFlags.branchGuard;
        int result = 17;
        // Example: sides hashing to 5 and 9 give 37*17 + 14 = 643 whichever side is left, which
        // keeps the hash in line with the order-free equals.
        result = 37 * result + left.hashCode() + right.hashCode();
        // flips the shared toggle when the flag is set
        if (flag) {
            AgentFlags.toggleState = !AgentFlags.toggleState;
        }
        return result;
    }
}
