/*
 * Turns an ErrorContext into an agent-internal error report. The constructor builds two strings
 * once: a name from a fixed prefix plus the context's name, and a message whose lead text depends
 * on the context's bounds policy, followed by the context's string form. Name, title, summary and
 * label return the first string, and detail and message return the second. Source matching
 * compares against the context's string form, and details come from InternalErrorDetail.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.error.common.spi.AbstractErrorInfo;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.error.common.spi.ErrorDetail;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.error.common.spi.ErrorType;
import com.fenvetra.ee.util.collections.bounded.BoundsPolicy;

/**
 * Special {@link AbstractErrorInfo} implementation for reporting agent internal errors.
 */
class InternalErrorInfo extends AbstractErrorInfo
{
    ErrorContext context;
    private final String name;
    private final String message;
    private static final String[] errorStrings;

    InternalErrorInfo(final ErrorContext context)
    {
        super(context);

        this.context = context;
        final BoundsPolicy policy = context.getBoundsPolicy();
        this.name = errorStrings[0] + context.getName();
        // Both strings are computed once here, so later changes to the context do not reach the
        // name or the message.
        this.message = buildMessage(policy, context);
    }

    private static String buildMessage(final BoundsPolicy policy, final ErrorContext context)
    {
        final StringBuilder info = new StringBuilder();
        // Only WARN_IF_BOUND_EXCEEDED selects the second lead text; every other policy, including
        // null, gets the first.
        if (policy == BoundsPolicy.WARN_IF_BOUND_EXCEEDED)
        {
            info.append(errorStrings[2]);
        }
        else
        {
            info.append(errorStrings[1]);
        }
        info.append(errorStrings[3] + context);

        return info.toString();
    }

    @Override
    public ErrorType getErrorType()
    {
        return ErrorType.AGENT_INTERNAL_ERROR;
    }

    @Override
    public boolean matchesSource(final String errorSource)
    {
        // Matches only a source string equal to the context's current toString output.
        return context.toString().equals(errorSource);
    }

    @Override
    public String getName()
    {
        return this.name;
    }

    @Override
    public String getDetail()
    {
        return this.message;
    }

    @Override
    public ErrorDetail createDetails()
    {
        return new InternalErrorDetail(this, context);
    }

    @Override
    public String getTitle()
    {
        return this.name;
    }

    @Override
    public String getMessage()
    {
        return this.message;
    }

    @Override
    public String getSummary()
    {
        return this.name;
    }

    @Override
    public String getLabel()
    {
        return this.name;
    }


    static
    {
        errorStrings = new String[]{"".intern(), "".intern(), "".intern(), "".intern()};
    }
}
