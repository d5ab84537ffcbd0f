/*
 * Resolves an interceptor name first through the boot registry's bindings, then as a class name.
 * It accepts the result only if it extends AMethodInterceptor.
 */
package com.fenvetra.ee.agent.appagent.kernel.bootimpl;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.InterceptorClassRegistryBoot;

/**
 * Kernel side lookup of interceptor classes by name.
 */
public final class InterceptorClassRegistry
{
  private InterceptorClassRegistry()
  {
  }

  /**
   * @return the class bound under the name, else the interceptor class of that name; null if there is none
   */
  public static Class<?> lookupClass(String interceptorClassName)
  {
    Class<?> c = InterceptorClassRegistryBoot.getInterceptorClass(interceptorClassName);
    if (c == null) {
      try {
        // initialize is false, so finding the class does not run its static initializer; the class
        // is loaded through this class's own loader.
        c = Class.forName(interceptorClassName, false, InterceptorClassRegistry.class.getClassLoader());
      }
      catch (ClassNotFoundException e) {
        return null;
      }
    }
    // A class that is found but does not extend AMethodInterceptor also gives null.
    return AMethodInterceptor.class.isAssignableFrom(c) ? c : null;
  }
}
