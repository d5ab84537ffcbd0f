/*
 * Declares the agent's five logging levels. isTraceEnabled and isDebugEnabled report whether trace
 * and debug output would appear. The overloads that take a Throwable send its stack trace along
 * with the message.
 */
package com.fenvetra.ee.util.logging;

/**
 * The agent's logging facade: the agent's classes log through it, whether the
 * messages end in a log4j logger ({@code LoggerAdapter}) or in a print stream
 * ({@link AgentLoggerImpl}).
 */
public interface AgentLogger
{
    boolean isTraceEnabled();

    boolean isDebugEnabled();

    void trace(String message);

    void debug(String message);

    void debug(String message, Throwable t);

    void info(String message);

    void warn(String message);

    void warn(String message, Throwable t);

    void error(String message);

    void error(String message, Throwable t);
}
