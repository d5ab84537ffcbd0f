/*
 * Overrides nothing of PrimaryAgentClassLoader, so it keeps the parent-fallback lookup and the
 * empty bootstrap field names; its constructors only forward their arguments.
 */
package com.fenvetra.ee.agent.appagent.kernel.classloader;

import java.net.URL;

/**
 * The agent class loader picked by {@link AgentClassLoader#getAgentClassLoader} for a Java version
 * below its threshold: it loads as the {@link PrimaryAgentClassLoader} does.
 */
public class SecondaryAgentClassLoader extends PrimaryAgentClassLoader {

	public SecondaryAgentClassLoader(URL[] urls, ClassLoader parent, String cacheDirectory) {
		super(urls, parent, cacheDirectory);
	}

	public SecondaryAgentClassLoader(URL[] urls, String cacheDirectory) {
		super(urls, cacheDirectory);
	}
}
