package com.fenvetra.ee.agent.appagent.kernel.spi;

/**
 * A service that the kernel starts and hands out by name.
 */
public interface BootService
{
}
