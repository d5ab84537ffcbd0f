package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

/**
 * Kind of data a method gatherer collects.
 */
public enum POJOGathererType {
}
