/*
 * Writes boot warnings to System.out, not System.err, with any stack trace after the message.
 */
package com.fenvetra.ee.agent.appagent.entrypoint.bciengine;

/**
 * Boot logger writing to the standard output.
 */
public class SysOutAgentBootLogger implements IAgentBootLogger
{
    public void warn(String message)
    {
        System.out.println(message);
    }

    public void warn(String message, Throwable throwable)
    {
        System.out.println(message);
        // A null throwable prints the message only.
        if (throwable != null)
        {
            throwable.printStackTrace(System.out);
        }
    }
}
