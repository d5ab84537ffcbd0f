package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms;

/**
 * Kind of JMS destination.
 */
public enum MessageDestinationType {
}
