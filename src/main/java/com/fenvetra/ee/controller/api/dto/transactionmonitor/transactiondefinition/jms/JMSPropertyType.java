package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms;

/**
 * Type of a JMS message property.
 */
public enum JMSPropertyType {
}
