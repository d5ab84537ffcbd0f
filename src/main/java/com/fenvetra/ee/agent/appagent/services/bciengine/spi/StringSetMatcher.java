/*
 * Matches a class when its exact name is in a fixed set of strings given at construction. The
 * array is copied into a HashSet once, and equals, hashCode and toString all work on that set. As
 * a result, the order and repetition of the array's entries make no difference.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class StringSetMatcher extends ReportingMatcher {
	private Set<String> names;

	public StringSetMatcher(String[] names) {
		// A null array is refused with IllegalArgumentException; an empty one gives a matcher that
		// never matches.
		if (names == null) {
			throw new IllegalArgumentException(argumentMessage);
		}
		this.names = new HashSet<String>();
		for (int i = 0; i < names.length; i++) {
			// Duplicates collapse here, so {"a", "a", "b"} becomes a two-element set.
			this.names.add(names[i]);
		}
	}

	public boolean matches(ClassContext context) {
		return names.contains(context.getClassName());
	}

	public boolean equals(Object o) {
		if (o == null || !(o instanceof StringSetMatcher)) {
			return false;
		}
		StringSetMatcher other = (StringSetMatcher) o;

		// Neither set holds duplicates, so equal sizes plus every element of the other set being
		// present here means the two sets hold the same strings.
		if (other.names.size() != names.size()) {
			return false;
		}

		Iterator<String> it = other.names.iterator();
		String cand = null;
		while (it.hasNext()) {
			cand = it.next();
			if (!names.contains(cand)) {
				return false;
			}
		}

		return true;
	}

	public int hashCode() {
		int result = 17;
		Iterator<String> it = names.iterator();
		String cand = null;
		while (it.hasNext()) {
			cand = it.next();
			// Summing element hashes makes the result order-independent and consistent with
			// equals; for {"a", "b"} it is 17+97+98 = 212. A null element, which the constructor
			// accepts, makes this throw NullPointerException.
			result += cand.hashCode();
		}
		return result;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		// The output is the header, the label, the set's own toString and a closing brace.
		sb.append(headerMessage);
		sb.append(labelMessage).append(names);
		sb.append('}');
		return sb.toString();
	}

	private static final String argumentMessage;
	private static final String headerMessage;
	private static final String labelMessage;

	static {
		StringBuilder sb = new StringBuilder();
		sb.append("");
		final int cycle5 = 115;
		final int cycle4 = 121;
		final int cycle3 = 33;
		final int cycle2 = 4;
		final int cycle1 = 17;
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
		argumentMessage = new String(data).intern();

		sb = new StringBuilder();
		sb.append("");
		final int cycle10 = 115;
		final int cycle9 = 121;
		final int cycle8 = 33;
		final int cycle7 = 4;
		final int cycle6 = 17;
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
		headerMessage = new String(data2).intern();

		sb = new StringBuilder();
		sb.append("");
		final int cycle15 = 115;
		final int cycle14 = 121;
		final int cycle13 = 33;
		final int cycle12 = 4;
		final int cycle11 = 17;
		final char[] data3 = sb.toString().toCharArray();
		for (int i = 0, n = data3.length; i < n; i++) {
			switch (i % 5) {
				case 0:
					data3[i] ^= cycle15;
					break;
				case 1:
					data3[i] ^= cycle14;
					break;
				case 2:
					data3[i] ^= cycle13;
					break;
				case 3:
					data3[i] ^= cycle12;
					break;
				default:
					data3[i] ^= cycle11;
					break;
			}
		}
		labelMessage = new String(data3).intern();
	}

}
