/*
 * Persistent condition pairing an identity name with a StringMatch, built either empty or with
 * both values at once. deepCopy fills another instance from this one. toString joins the two
 * values behind two labels built once when the class loads.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.ProtoFile;
import com.fenvetra.ee.controller.api.dto.SkipField;

@ProtoFile("TransactionMonitor.proto")
public class BackendDiscoveryCondition extends APersistentObject {
	@SkipField
	private static final long serialVersionUID = 1L;

	@FieldOrder(2)
	private String identityName;
	
	@FieldOrder(3)
	private StringMatch match;

	public BackendDiscoveryCondition() {
	}

	public BackendDiscoveryCondition(String identityName, StringMatch match) {
		this.identityName = identityName;
		this.match = match;
	}

	/**
	 * @return the identityName
	 */
	public String getIdentityName() {
		return identityName;
	}

	/**
	 * @param identityName the identityName to set
	 */
	public void setIdentityName(String identityName) {
		this.identityName = identityName;
	}

	/**
	 * @return the match
	 */
	public StringMatch getMatch() {
		return match;
	}

	/**
	 * @param match the match to set
	 */
	public void setMatch(StringMatch match) {
		this.match = match;
	}
	
	/**
	 * The copy shares the identityName String, which is immutable, but gets its own StringMatch
	 * from match.deepCopy(). A null match throws NullPointerException after the name has already
	 * been set on the copy.
	 */
	public void deepCopy(BackendDiscoveryCondition copy) {
		copy.setIdentityName(identityName);
		copy.setMatch(match.deepCopy());
	}

	@Override
	public String toString() {
		// A null identityName prints as null through string concatenation, but a null match throws
		// NullPointerException because toString is called on it directly.
		return toStringLabels[0] + identityName + toStringLabels[1] + match.toString();
	}

	private static final String[] toStringLabels;
	// Decodes the obfuscated labels
	static {
		final String[] labels = new String[2];
		{
			final char[] chars = "".toCharArray();
			for (int index = 0; chars.length > index; ++index) {
				chars[index] = (char) (chars[index] ^ labelKey(index));
			}
			labels[0] = new String(chars).intern();
		}

		{
			final char[] chars = "".toCharArray();
			for (int index = 0; chars.length > index; ++index) {
				chars[index] = (char) (chars[index] ^ labelKey(index));
			}
			labels[1] = new String(chars).intern();
		}

		toStringLabels = labels;
	}

	/**
	 * Five keys chosen by index modulo 5, repeating every five characters; for example index 9
	 * gives 9 % 5 = 4 and falls to the default branch, returning 113.
	 */
	private static int labelKey(int index) {
		switch (index % 5) {
			case 0:
				return 60;
			case 1:
				return 77;
			case 2:
				return 7;
			case 3:
				return 8;
			default:
				return 113;
		}
	}
}
