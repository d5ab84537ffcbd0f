/*
 * Combines two class filters so a context passes when either one matches.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

public class OrRule extends ClassFilter {
	private ClassFilter left;
	private ClassFilter right;

	public OrRule(ClassFilter left, ClassFilter right) {
		// Both sides are required, so matches, equals and hashCode can dereference them without
		// checks.
		if (left == null || right == null) {
			throw new IllegalArgumentException(message);
		}
		this.left = left;
		this.right = right;
	}

	@Override
	public boolean matches(ClassFilterContext context) {
		// Short-circuits: right is not consulted when left already matches.
		return left.matches(context) || right.matches(context);
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof OrRule)) {
			return false;
		}
		OrRule other = (OrRule) o;
		// Order is ignored: OrRule(a, b) equals OrRule(b, a).
		return (other.left.equals(left) && other.right.equals(right)) ||
		       (other.left.equals(right) && other.right.equals(left));
	}

	@Override
	public int hashCode() {
		int result = 17;

		// Adding the two hashes keeps the result order-independent, in line with equals; for side
		// hashes 3 and 5 it is 37*17+3+5 = 637.
		result = 37 * result + left.hashCode() + right.hashCode();
		
		return result;
	}
	
	private static final String message;
	static {
		StringBuilder sb = new StringBuilder();
		sb.append("");
		final int cycle5 = 42;
		final int cycle4 = 66;
		final int cycle3 = 24;
		final int cycle2 = 43;
		final int cycle1 = 11;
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
		message = new String(data).intern();
	}

}
