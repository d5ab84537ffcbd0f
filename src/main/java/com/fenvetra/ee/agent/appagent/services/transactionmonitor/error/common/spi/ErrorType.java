/*
 * Enum of error kinds; AGENT_INTERNAL_ERROR is its only constant.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.error.common.spi;

/**
 * Kinds of reported errors.
 */
public enum ErrorType
{
    AGENT_INTERNAL_ERROR
}
