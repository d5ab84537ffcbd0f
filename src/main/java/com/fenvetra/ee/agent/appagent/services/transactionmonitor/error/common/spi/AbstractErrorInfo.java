/*
 * Base for reported errors; subclasses supply the kind, the source test and the texts through the
 * abstract methods. The constructor takes the source but stores nothing, so a subclass that needs
 * the source must keep it itself.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.error.common.spi;

/**
 * A reported error: what kind it is, where it comes from, and how it reads.
 */
public abstract class AbstractErrorInfo
{
    /**
     * @param source where the error comes from
     */
    protected AbstractErrorInfo(Object source)
    {
    }

    public abstract ErrorType getErrorType();

    public abstract boolean matchesSource(String errorSource);

    public abstract String getName();

    public abstract String getDetail();

    public abstract ErrorDetail createDetails();

    public abstract String getTitle();

    public abstract String getMessage();

    public abstract String getSummary();

    public abstract String getLabel();
}
