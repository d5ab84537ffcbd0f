/*
 * Two end kinds; they compare by identity, and their ordinals follow declaration order.
 */
package com.fenvetra.ee.controller.api.dto;

/**
 * Where an asynchronous transaction ends.
 */
public enum AsyncTransactionConfigType {
    METHOD_INVOCATION,
    LOG_FILE_MONITOR
}
