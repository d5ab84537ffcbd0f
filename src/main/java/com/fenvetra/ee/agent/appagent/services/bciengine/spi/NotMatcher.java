/*
 * Inverts another ReportingMatcher: a class matches exactly when the wrapped matcher rejects it.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

public class NotMatcher extends ReportingMatcher {
	private final ReportingMatcher matcher;

	public NotMatcher(ReportingMatcher inner) {
		matcher = inner;
	}

	/**
	 * The inner matcher is dereferenced here, so a null one makes this throw NullPointerException.
	 */
	public boolean matches(ClassContext context) {
		return !matcher.matches(context);
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// getClass is compared, so a subclass of NotMatcher never equals a plain NotMatcher, even
		// with the same inner matcher.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		NotMatcher that = (NotMatcher) o;

		if (matcher != null ? !matcher.equals(that.matcher) : that.matcher != null) {
			return false;
		}

		return true;
	}

	/**
	 * Same hash as the inner matcher, or 0 when it is null, which agrees with equals.
	 */
	public int hashCode() {
		return matcher != null ? matcher.hashCode() : 0;
	}

	public String toString() {
		return prefix + matcher + "";
	}

	private static final String prefix;

	static {
		StringBuilder sb = new StringBuilder();
		sb.append("");
		final int cycle5 = 111;
		final int cycle4 = 10;
		final int cycle3 = 62;
		final int cycle2 = 82;
		final int cycle1 = 109;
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
		prefix = new String(data).intern();
	}

}
