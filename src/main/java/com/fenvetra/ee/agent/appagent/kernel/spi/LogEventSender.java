package com.fenvetra.ee.agent.appagent.kernel.spi;

/**
 * Takes the agent's log events to the controller.
 */
public interface LogEventSender
{
    /**
     * @param severity the event's level label
     * @param message  the logged message
     * @param t        the logged throwable, or null
     */
    void sendLogEvent(String severity, Object message, Throwable t);
}
