package com.fenvetra.ee.controller.api.dto.transactionmonitor;

/**
 * Kind of business transaction entry point.
 */
public enum TransactionEntryPointType {
}
