package com.fenvetra.ee.agent.appagent.kernel.bootimpl;

/**
 * The delegate shared by all delegators, see {@link BaseMethodInterceptorDelegatorImpl#claimSharedDelegate}.
 */
public interface InterceptorDelegate
{
}
