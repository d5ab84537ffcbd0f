/*
 * Holds a generated class's bytes and its protection domain, both set once in the constructor;
 * getBytes returns the stored array itself, so every caller shares one array.
 */
package com.fenvetra.ee.agent.appagent.kernel.classloader;

import java.security.ProtectionDomain;

/**
 * The bytes of a generated class, held until the class is first asked for, and the domain to
 * define it in.
 */
final class GeneratedClassEntry {

	private final byte[] bytes;
	private final ProtectionDomain domain;

	GeneratedClassEntry(byte[] bytes, ProtectionDomain domain) {
		this.bytes = bytes;
		this.domain = domain;
	}

	byte[] getBytes() {
		return bytes;
	}

	ProtectionDomain getDomain() {
		return domain;
	}
}
