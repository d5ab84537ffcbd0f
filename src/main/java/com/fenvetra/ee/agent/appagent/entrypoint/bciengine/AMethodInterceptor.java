package com.fenvetra.ee.agent.appagent.entrypoint.bciengine;

/**
 * Base of the interceptor classes that rules name; one instance per class is bound in
 * {@link FastInterceptorClassRegistryBoot} and called by the woven code.
 */
public abstract class AMethodInterceptor implements IInlineInterceptor
{
}
