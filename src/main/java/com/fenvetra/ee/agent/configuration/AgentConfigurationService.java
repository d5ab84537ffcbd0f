/*
 * Contract for the agent's scheduling services: record methods that take a logger, a transformer
 * pool sized by configureTransformerPool, lifecycle calls, and a family of getters, each returning
 * a TimedTaskExecutor or a ScheduledTaskExecutor. Which executors are shared is left to the
 * implementation.
 */
package com.fenvetra.ee.agent.configuration;

import com.fenvetra.ee.util.collections.bounded.BoundsHandler;
import com.fenvetra.ee.util.collections.bounded.BoundsPolicy;
import com.fenvetra.ee.util.logging.AgentLogger;
import com.fenvetra.ee.util.spi.ScheduledTaskExecutor;
import com.fenvetra.ee.util.spi.TimedTaskExecutor;

/**
 * Hands out the agent's shared schedulers and thread pools.
 */
public interface AgentConfigurationService
{
    void recordPair(int first, int second, AgentLogger logger);

    void recordSingle(int value, AgentLogger logger);

    void recordEvent(AgentLogger logger);

    void recordBounded(int first, int second, BoundsPolicy policy, BoundsHandler handler, AgentLogger logger);

    void recordBoundedCapped(int first, int second, BoundsPolicy policy, BoundsHandler handler, AgentLogger logger);

    /**
     * Gives the size and logger for the pool that getTransformerPool returns.
     */
    void configureTransformerPool(int size, AgentLogger logger);

    /**
     * Stops only the transformer pool, whereas shutdown covers the whole service.
     */
    void shutdownExecutor();

    void initialize();

    void shutdown();

    void setListener(AgentConfigurationListener listener);

    boolean isEnabled();

    TimedTaskExecutor getMetricSink();

    ScheduledTaskExecutor getScheduler();

    TimedTaskExecutor getGroupSink();

    TimedTaskExecutor getRegistry();

    ScheduledTaskExecutor getTimerSink();

    ScheduledTaskExecutor getGaugeSink();

    ScheduledTaskExecutor getTransformerPool();

    ScheduledTaskExecutor getHistogramSink();

    TimedTaskExecutor getQueueSink();

    TimedTaskExecutor getThreadSink();

    TimedTaskExecutor getSessionSink();

    TimedTaskExecutor getHeartbeatSink();

    TimedTaskExecutor getErrorSink();

    TimedTaskExecutor getTransactionSink();

    TimedTaskExecutor getSnapshotSink();
}
