/*
 * Method rule that accepts a method whose name starts with a fixed pattern, tested by the name
 * object's startsWith. The pattern is required and is the sole input to matching, equality and
 * hashing; matchesAny gives the same answer as matches.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

public class NamePrefixRule extends MethodMatchRule {
    private final String pattern;
    private static final String label;
    
    
    static{
        // XOR-decode the label text
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 74;
                    break;
                case 1:
                    chars[i] ^= 12;
                    break;
                case 2:
                    chars[i] ^= 39;
                    break;
                case 3:
                    chars[i] ^= 85;
                    break;
                default:
                    chars[i] ^= 5;
                    break;
            }
        }
        label = new String(chars).intern();
    }
  
    public NamePrefixRule(String pattern) {
        if(pattern == null){
            // Null is rejected up front with the static label as message, so later dereferences of
            // pattern cannot hit null.
            throw new IllegalArgumentException(label);
        }
        this.pattern = pattern;
    }
    
	@Override
	public boolean matches(ClassContext classContext, MethodContext methodContext) {
		return methodContext.getName().startsWith(pattern);
	}
	
	@Override
	public boolean matchesAny(ClassContext classContext, MethodContext methodContext) {
		return matches(classContext, methodContext);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj instanceof NamePrefixRule)
			return ((NamePrefixRule)obj).pattern.equals(pattern);
		return false;
	}
	
	@Override
	public int hashCode() {
		// Constant 629 plus the pattern hash, consistent with equals comparing pattern alone.
		return 37 * 17 + pattern.hashCode();
	}
	
}
