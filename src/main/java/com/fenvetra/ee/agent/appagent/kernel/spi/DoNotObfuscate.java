package com.fenvetra.ee.agent.appagent.kernel.spi;

/**
 * Marks a class whose names must stay as written.
 */
public interface DoNotObfuscate
{
}
