package com.fenvetra.ee.agent.appagent.kernel.spi;

/**
 * A handle on a started service, as its users are given it.
 */
public interface ServiceHandle
{
}
