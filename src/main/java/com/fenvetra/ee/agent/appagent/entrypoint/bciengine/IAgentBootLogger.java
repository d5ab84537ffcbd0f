/*
 * Lets the boot classes log warnings without depending on which logging setup backs them.
 */
package com.fenvetra.ee.agent.appagent.entrypoint.bciengine;

/**
 * Logger usable before and outside the kernel logging is set up.
 */
public interface IAgentBootLogger
{
    void warn(String message);

    void warn(String message, Throwable throwable);
}
