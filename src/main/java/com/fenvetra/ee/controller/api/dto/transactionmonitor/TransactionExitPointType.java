package com.fenvetra.ee.controller.api.dto.transactionmonitor;

/**
 * Kind of exit call.
 */
public enum TransactionExitPointType {
}
