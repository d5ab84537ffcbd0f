package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.error.common.spi.ErrorDetail;

/**
 * The details of an agent-internal error: the error and where it happened.
 */
class InternalErrorDetail implements ErrorDetail
{
    final InternalErrorInfo info;
    final ErrorContext context;

    InternalErrorDetail(final InternalErrorInfo info, final ErrorContext context)
    {
        this.info = info;
        this.context = context;
    }
}
