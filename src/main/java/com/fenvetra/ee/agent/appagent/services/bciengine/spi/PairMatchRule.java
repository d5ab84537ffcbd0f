/*
 * Holds one non-null ClassDescriptor and, for each context, builds a fresh descriptor from the
 * primary and secondary keys, leaving the comparison to ClassDescriptor.equals. Two rules are
 * equal, and hash alike, when their descriptors are.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/** PairMatchRule matches when the context's two keys, taken together, equal the configured descriptor. **/

public class PairMatchRule extends ClassFilter {
	private ClassDescriptor descriptor;

	public PairMatchRule(ClassDescriptor descriptor) {
		// Rejecting null here lets matches, equals and hashCode use the descriptor without null
		// checks.
		if (descriptor == null)
			throw new IllegalArgumentException(argumentMessage);
		this.descriptor = descriptor;
	}

	public boolean matches(ClassFilterContext context) {
		// A new descriptor is created per call with the primary key first and the secondary key
		// second, so whether swapped keys still match is decided by ClassDescriptor.equals.
		return descriptor.equals(new ClassDescriptor(context.getPrimaryKey(), context.getSecondaryKey()));
	}

	public boolean equals(Object that) {
		// instanceof is used, so a subclass instance with an equal descriptor counts as equal.
		if (that == null || !(that instanceof PairMatchRule)) {
			return false;
		}
		return ((PairMatchRule) that).descriptor.equals(this.descriptor);
	}

	public int hashCode() {
		return descriptor.hashCode();
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		// The label is followed by the descriptor's own toString.
		sb.append(labelMessage).append(descriptor);
		return sb.toString();
	}

	/**
	 * Both strings are built once at class load by XORing each character with one of five
	 * constants chosen by its index mod 5, then interned; the two passes use the same five
	 * constants.
	 */
	private static final String labelMessage;
	private static final String argumentMessage;

	static {
		StringBuilder sb = new StringBuilder();
		sb.append("");
		final int cycle5 = 101;
		final int cycle4 = 120;
		final int cycle3 = 77;
		final int cycle2 = 65;
		final int cycle1 = 55;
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
		labelMessage = new String(data).intern();

		sb = new StringBuilder();
		sb.append("");
		final int cycle10 = 101;
		final int cycle9 = 120;
		final int cycle8 = 77;
		final int cycle7 = 65;
		final int cycle6 = 55;
		final char[] data2 = sb.toString().toCharArray();
		for (int i = 0, n = data2.length; i < n; i++) {
			switch (i % 5) {
				case 0:
					data2[i] ^= cycle10;
					break;
				case 1:
					data2[i] ^= cycle9;
					break;
				case 2:
					data2[i] ^= cycle8;
					break;
				case 3:
					data2[i] ^= cycle7;
					break;
				default:
					data2[i] ^= cycle6;
					break;
			}
		}
		argumentMessage = new String(data2).intern();
	}

}
