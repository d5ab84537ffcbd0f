package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms;

/**
 * How a JMS message property is matched.
 */
public enum PropertyMatchType {
}
