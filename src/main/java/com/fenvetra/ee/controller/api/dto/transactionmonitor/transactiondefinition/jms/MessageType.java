/*
 * Message body kinds a JMS rule can name: text or map.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms;

/**
 * Kind of JMS message body.
 */
public enum MessageType {
    TEXT,
    MAP
}
