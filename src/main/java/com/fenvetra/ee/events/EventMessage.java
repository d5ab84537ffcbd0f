/*
 * Message constants an agent event can carry; deadlock is the only one.
 */
package com.fenvetra.ee.events;

/**
 * The message that an agent event carries.
 */
public enum EventMessage
{
    DEADLOCK
}
