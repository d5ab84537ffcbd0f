package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

/**
 * The transaction monitor as the boot registry hands it out.
 */
public interface TransactionMonitor
{
    /**
     * @return how deep calls of one interceptor class may nest
     */
    int getMaxRecursionDepth();

    /**
     * @return whether the agent instruments the loaded classes that match, which each class of a class browse carries
     */
    boolean getInstrumentationState();
}
