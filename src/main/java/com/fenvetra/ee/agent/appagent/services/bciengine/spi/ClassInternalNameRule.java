/*
 * Matches a class when its pattern matches the class name held by the ClassContext: the dotted
 * name set by setClass, or whatever name the constructor was given. Equality and hash rest only on
 * the pattern, and equals requires the exact same runtime class. toString puts a label, built once
 * when the class is initialized, before the pattern.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

public class ClassInternalNameRule extends ReportingMatcher{
    
    private StringMatch match;
    /**
     * Computed once in the static initializer and interned, so every instance shares the same
     * string.
     */
    private static final String label;
    
    static{
        // XOR-decode the label text
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // The XOR value cycles with the character's position: position 0 uses 110, 1 uses 111,
            // 2 uses 91, 3 uses 81, 4 uses 37, and position 5 starts again at 110.
            switch (i % 5) {
                case 0:
                    chars[i] ^= 110;
                    break;
                case 1:
                    chars[i] ^= 111;
                    break;
                case 2:
                    chars[i] ^= 91;
                    break;
                case 3:
                    chars[i] ^= 81;
                    break;
                default:
                    chars[i] ^= 37;
                    break;
            }
        }
        
        label = new String(chars).intern();
    }
    
    public ClassInternalNameRule(StringMatch match){
        this.match = match;
    }
    
    @Override
    public boolean matches(ClassContext context) {
        return match.matchString(context.getClassName());
    }
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Compares runtime classes rather than using instanceof, so a subclass instance never
        // equals a plain instance.
        if (obj == null || getClass() != obj.getClass())
            return false;
        final ClassInternalNameRule other = (ClassInternalNameRule) obj;
        if (!match.equals(other.match))
            return false;
        return true;
    }
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return match.hashCode();
    }
    
    @Override
    public String toString(){
        return label + this.match + "";
    }
    
    
}
