/*
 * Immutable holder for one agent event: when it happened, its severity and type, a name-to-value
 * detail map and an EventMessage. All fields are set once in the constructor and returned as they
 * are.
 */
package com.fenvetra.ee.events;

import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;

import java.util.Map;

/**
 * An event that the agent reports to the controller, with its details by name.
 */
public class AgentEventData
{
    private final long timestamp;
    private final NotificationSeverity severity;
    private final EventType eventType;
    /**
     * The map is kept as passed, not copied, so a caller who keeps it and changes it changes this
     * event's details too.
     */
    private final Map<String, String> details;
    private final EventMessage message;

    public AgentEventData(long timestamp, NotificationSeverity severity, EventType eventType,
            Map<String, String> details, EventMessage message)
    {
        this.timestamp = timestamp;
        this.severity = severity;
        this.eventType = eventType;
        this.details = details;
        this.message = message;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public NotificationSeverity getSeverity()
    {
        return severity;
    }

    public EventType getEventType()
    {
        return eventType;
    }

    /**
     * Returns the stored map itself, so changes made through it show in this event.
     */
    public Map<String, String> getDetails()
    {
        return details;
    }

    public EventMessage getMessage()
    {
        return message;
    }
}
