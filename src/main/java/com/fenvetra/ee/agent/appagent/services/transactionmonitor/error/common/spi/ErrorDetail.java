package com.fenvetra.ee.agent.appagent.services.transactionmonitor.error.common.spi;

/**
 * The details of a reported error.
 */
public interface ErrorDetail
{
}
