/*
 * Choices for how a JMS business transaction gets its name.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms;

/**
 * How a JMS business transaction is named.
 */
public enum JMSNamingSchemeType {
    DESTINATION_NAME,
    MESSAGE_PROPERTY,
    MAP_MESSAGE_PROPERTY,
    CORRELATION_ID
}
