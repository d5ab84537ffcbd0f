/*
 * Enum of agent-internal error kinds; its only constant is the reflection lookup failure.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.error.common.spi;

/**
 * Kinds of agent-internal errors reported to the boot service provider.
 */
public enum ErrorServiceKey
{
    REFLECTION_LOOKUP_FAILED
}
