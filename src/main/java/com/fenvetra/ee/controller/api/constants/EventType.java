/*
 * Single constant DEADLOCK; enum values compare by identity, so == works.
 */
package com.fenvetra.ee.controller.api.constants;

/**
 * Kind of event reported to the controller.
 */
public enum EventType {
    DEADLOCK
}
