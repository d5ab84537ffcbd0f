/*
 * An AgentClassLoader that sends every class lookup through the inherited
 * loadClassWithParentFallback and declares no bootstrap field names; both constructors hand the
 * URLs, the optional parent and the cache directory straight to the superclass.
 */
package com.fenvetra.ee.agent.appagent.kernel.classloader;

import java.net.URL;

/**
 * The agent class loader picked by {@link AgentClassLoader#getAgentClassLoader} for a Java version
 * at or above its threshold: loads child-first with parent fallback.
 */
public class PrimaryAgentClassLoader extends AgentClassLoader {

	public PrimaryAgentClassLoader(URL[] urls, ClassLoader parent, String cacheDirectory) {
		super(urls, parent, cacheDirectory);
	}

	public PrimaryAgentClassLoader(URL[] urls, String cacheDirectory) {
		super(urls, cacheDirectory);
	}

	@Override
	protected Class<?> loadClassInternal(String name, boolean resolve) throws ClassNotFoundException {
		return loadClassWithParentFallback(name, resolve);
	}

	@Override
	protected String[] bootstrapFieldNames() {
		return new String[0];
	}
}
