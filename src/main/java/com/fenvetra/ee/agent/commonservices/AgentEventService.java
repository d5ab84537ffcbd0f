/*
 * Single-method contract for handing over an AgentEventData to be published.
 */
package com.fenvetra.ee.agent.commonservices;

import com.fenvetra.ee.events.AgentEventData;

/**
 * Sends the agent's events to the controller.
 */
public interface AgentEventService
{
    void publishEvent(AgentEventData event);
}
