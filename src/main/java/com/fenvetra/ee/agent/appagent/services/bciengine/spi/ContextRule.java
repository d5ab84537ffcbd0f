/*
 * Base for rules that decide on a class, method and invocation: subclasses implement matches, and
 * callers use evaluate, which runs matches and then reports the decision, the rule itself and the
 * class name through the inherited reportDecision. Subclasses must supply their own equals and
 * hashCode, so rules are compared and stored by value.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

public abstract class ContextRule extends ReportingBase {
    
    private static final String label;
    
    
    static {
        // XOR-decode the label text
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 71;
                    break;
                case 1:
                    chars[i] ^= 31;
                    break;
                case 2:
                    chars[i] ^= 43;
                    break;
                case 3:
                    chars[i] ^= 127;
                    break;
                default:
                    chars[i] ^= 75;
                    break;
            }
        }
        label = new String(chars).intern();
    }


    
    public ContextRule() {
        super();
    }
    
    public abstract boolean matches(ClassContext classContext, MethodContext methodContext,
            InvocationContext invocation);
    
    public boolean evaluate(ClassContext classContext, MethodContext methodContext,
                                            InvocationContext invocation) {
        boolean result = matches(classContext, methodContext, invocation);
        // Reporting happens on every call, whether matched or not; classContext must be non-null
        // because its class name is read here.
        reportDecision(result, this, classContext.getClassName());
        return result;
    }
    
    @Override
    public abstract int hashCode();
    
    @Override
    public abstract boolean equals(Object obj);

    @Override
    protected String describe() {
		return label;
	}

}
