/*
 * Carries no state: the constructor accepts the error info and its context and discards both.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.error.common.spi.ErrorDetail;

/**
 * The details of an agent-internal error; nothing reads them, so none are kept.
 */
class InternalErrorDetail implements ErrorDetail
{
    InternalErrorDetail(final InternalErrorInfo info, final ErrorContext context)
    {
    }
}
