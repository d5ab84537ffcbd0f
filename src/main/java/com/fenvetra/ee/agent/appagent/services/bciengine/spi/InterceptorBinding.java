/*
 * BCI target that pairs MatchInterceptor with a CombinedMatcher built from a class matcher, a
 * method rule, an exit rule and one shared default callback, and carries include and exclude name
 * lists. Loading the class first registers MatchInterceptor by name with the interceptor class
 * registry.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.InterceptorClassRegistryBoot;

public class InterceptorBinding extends BciTarget {
	
	private static final InstrumentationCallback defaultPolicy = new DefaultInstrumentationCallback();

	static {
		// register the interceptor class with the interceptor class registry
		InterceptorClassRegistryBoot.bindClass(MatchInterceptor.class.getName(), MatchInterceptor.class);
	}
	
	private final String[] includes;
    private final String[] excludes;
	
	public InterceptorBinding(ReportingMatcher match, MethodMatchRule nodeMatch,
			ContextRule exitRule, String[] includes, String[] excludes) {
	  super(new CombinedMatcher(match, nodeMatch, exitRule, defaultPolicy), MatchInterceptor.class);
	  // The arrays are kept as passed and handed out as is by the getters, so later changes by the
	  // caller show through.
	  this.includes = includes;
	  this.excludes = excludes;
	}

	/**
	 * @return the includes
	 */
	public String[] getIncludes() {
		return includes;
	}

	/**
	 * @return the excludes
	 */
	public String[] getExcludes() {
		return excludes;
	}
}
