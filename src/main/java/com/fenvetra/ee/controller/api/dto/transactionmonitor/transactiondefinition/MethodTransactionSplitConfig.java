/*
 * Holds a method's class and method names together with return-type, argument and getter-chain
 * settings, as plain fields with unchecked accessors. FieldOrder values 2 through 7 fix each
 * field's position in the TransactionMonitor.proto schema, and serialVersionUID is skipped.
 * toString() reports only the class and method names, each preceded by a prebuilt string.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.ProtoFile;
import com.fenvetra.ee.controller.api.dto.SkipField;

@ProtoFile(file = "TransactionMonitor.proto")
public class MethodTransactionSplitConfig
		implements SingularitySerializable {

	@SkipField
	private static final long serialVersionUID = 1L;

	@FieldOrder(2)
	private String className;
	@FieldOrder(3)
	private String methodName;
	@FieldOrder(4)
	private boolean returnType;
	@FieldOrder(5)
	private int argumentLength;
	@FieldOrder(6)
	private int argumentIndex;
	@FieldOrder(7)
	private String[] recursiveGetter;
	private static final String[] STRINGS;

	static {
		// Two strings built once at class load; toString() places index 0 before className and
		// index 1 before methodName.
		String[] strings = new String[2];
		strings[0] = decode("");
		strings[1] = decode("");
		STRINGS = strings;
	}

	/**
	 * Reverses the XOR encoding of the stored string constants.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			// Keys repeat every five characters, so index 8 uses 8 % 5 = 3, which gives key 70.
			switch (index % 5) {
				case 0:
					key = 32;
					break;
				case 1:
					key = 108;
					break;
				case 2:
					key = 3;
					break;
				case 3:
					key = 70;
					break;
				default:
					key = 112;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}
	
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public String getMethodName() {
		return methodName;
	}
	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}
	public boolean isReturnType() {
		return returnType;
	}
	public void setReturnType(boolean returnType) {
		this.returnType = returnType;
	}
	public int getArgumentLength() {
		return argumentLength;
	}
	public void setArgumentLength(int argumentLength) {
		this.argumentLength = argumentLength;
	}
	public int getArgumentIndex() {
		return argumentIndex;
	}
	public void setArgumentIndex(int argumentIndex) {
		this.argumentIndex = argumentIndex;
	}
	public String[] getRecursiveGetter() {
		return recursiveGetter;
	}
	/**
	 * Stores the caller's array itself, so later edits to that array show through
	 * getRecursiveGetter().
	 */
	public void setRecursiveGetter(String[] recursiveGetter) {
		this.recursiveGetter = recursiveGetter;
	}
	
	@Override
	public String toString() {
		// Null names print as "null"; the trailing empty literal adds nothing.
		return STRINGS[0] + className + STRINGS[1] + methodName +  "";
	}

}
