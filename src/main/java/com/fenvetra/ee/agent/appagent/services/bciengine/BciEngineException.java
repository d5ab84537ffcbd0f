/*
 * Checked exception for the bytecode engine; the package-private no-argument constructor uses a
 * message built once at class load by XOR-ing each character with a key that cycles every five
 * positions.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

public class BciEngineException extends Exception {
	
	private final static String msg;

	static {
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 12;
				break;
			case 1:
				key = 99;
				break;
			case 2:
				key = 107;
				break;
			case 3:
				key = 94;
				break;
			default:
				key = 115;
				break;
			}
			chars[i] ^= key;
		}
		msg = new String(chars).intern();
	}

	BciEngineException(){
		super(msg);
	}

	public BciEngineException(String message) {
		super(message);
	}
	

}
