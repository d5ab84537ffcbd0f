package com.fenvetra.ee.agent.appagent.kernel.classloader;

import java.net.URL;

/**
 * The agent class loader picked by {@link AgentClassLoader#getAgentClassLoader} for a Java version
 * below its threshold: loads child-first with parent fallback.
 */
public class SecondaryAgentClassLoader extends AgentClassLoader {

	public SecondaryAgentClassLoader(URL[] urls, ClassLoader parent, String cacheDirectory) {
		super(urls, parent, cacheDirectory);
	}

	public SecondaryAgentClassLoader(URL[] urls, String cacheDirectory) {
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
