/*
 * Base for rules that decide on a class and method pair and report each decision. Callers go
 * through evaluate, which runs the subclass's matches and passes the result, the rule itself and
 * the class name to reportDecision. It then returns that same result. Subclasses must also supply
 * matchesAny and their own equals and hashCode.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

public abstract class MethodContextRule extends ReportingBase {

	public abstract boolean matches(ClassContext classContext, MethodContext methodContext);

	public boolean evaluate(ClassContext classContext, MethodContext methodContext) {
		boolean matched = matches(classContext, methodContext);
		reportDecision(matched, this, classContext.getClassName());
		return matched;
	}

	public abstract boolean matchesAny(ClassContext classContext, MethodContext methodContext);

	public abstract int hashCode();

	public abstract boolean equals(Object that);

	protected String describe() {
		return description;
	}

	/**
	 * Built once at class load and interned; describe returns it.
	 */
	private static final String description;

	static {
		StringBuilder sb = new StringBuilder();
		sb.append("");
		final int cycle5 = 65;
		final int cycle4 = 115;
		final int cycle3 = 46;
		final int cycle2 = 102;
		final int cycle1 = 63;
		final char[] data = sb.toString().toCharArray();
		for (int i = 0, n = data.length; i < n; i++) {
			switch (i % 5) {
				case 0:
					data[i] ^= cycle5;
					break;
				case 1:
					data[i] ^= cycle4;
					break;
				case 2:
					data[i] ^= cycle3;
					break;
				case 3:
					data[i] ^= cycle2;
					break;
				default:
					data[i] ^= cycle1;
					break;
			}
		}
		description = new String(data).intern();
	}

}
