/*
 * Method rule that accepts a method whose name equals a fixed pattern, as decided by the name
 * object's equalsName. The pattern is required at construction and drives matches, matchesAny,
 * equals and hashCode alike.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

public class ExactNameRule extends MethodMatchRule {
   
    /**
     * Non-null after construction, so equals and hashCode can dereference it freely.
     */
    private final String pattern;
    private static final String label;
    
    
    static{
        // XOR-decode the label text
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 62;
                    break;
                case 1:
                    chars[i] ^= 90;
                    break;
                case 2:
                    chars[i] ^= 82;
                    break;
                case 3:
                    chars[i] ^= 4;
                    break;
                default:
                    chars[i] ^= 37;
                    break;
            }
        }
        label = new String(chars).intern();
    }

    public ExactNameRule(String pattern) {
        if(pattern == null){
            // A null pattern is refused here, and the label string built in the static block
            // serves as the exception message.
            throw new IllegalArgumentException(label);
        }
        this.pattern = pattern;
    }

    @Override
    public boolean matches(ClassContext classContext, MethodContext methodContext) {
        return methodContext.getName().equalsName(pattern);
    }

    @Override
    public boolean matchesAny(ClassContext classContext, MethodContext methodContext) {
        return matches(classContext, methodContext);
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also accepts subclasses of this rule.
        if (obj != null && obj instanceof ExactNameRule)
            return ((ExactNameRule) obj).pattern.equals(this.pattern);
        return false;
    }

    @Override
    public int hashCode() {
        // 37 * 17 is the constant 629, so for example a pattern hash of 10 gives 639.
        return 37 * 17 + this.pattern.hashCode();
    }

}
