/*
 * Context rule that accepts every class, method and invocation; all instances are equal to each
 * other and share one hash taken from the class name.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

public class AlwaysMatchRule extends ContextRule{

	@Override
	public boolean matches(ClassContext classContext,
			MethodContext methodContext, InvocationContext invocation) {
		return true;
	}

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj instanceof AlwaysMatchRule;
    }

    @Override
    public int hashCode() {
        return AlwaysMatchRule.class.getName().hashCode();
    }
}
