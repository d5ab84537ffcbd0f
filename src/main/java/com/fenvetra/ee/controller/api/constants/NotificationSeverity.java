/*
 * Single constant ERROR; adding constants before it would change its ordinal.
 */
package com.fenvetra.ee.controller.api.constants;

/**
 * Severity of an event reported to the controller.
 */
public enum NotificationSeverity {
    ERROR
}
