/*
 * Builds two ScheduledPool instances lazily, under the object's lock. One is the two-thread
 * scheduler behind getScheduler and every sink getter. The other is the transformer pool, which
 * takes its size and logger from the last configureTransformerPool call when it is created. So
 * configureTransformerPool must come before the first getTransformerPool, or shutdownExecutor must
 * first drop the running pool, for new values to apply. shutdown marks the service disabled and
 * stops both pools.
 */
package com.fenvetra.ee.agent.configuration;

import com.fenvetra.ee.util.collections.bounded.BoundsHandler;
import com.fenvetra.ee.util.collections.bounded.BoundsPolicy;
import com.fenvetra.ee.util.javaspecific.scheduler.ScheduledPool;
import com.fenvetra.ee.util.logging.AgentLogger;
import com.fenvetra.ee.util.spi.ScheduledTaskExecutor;
import com.fenvetra.ee.util.spi.TimedTaskExecutor;

/**
 * The agent's schedulers: one shared scheduler for its periodic and delayed
 * tasks, handed out by {@link #getScheduler} and every sink, and the transformer pool, the
 * pool that transformations run on, sized by {@link #configureTransformerPool}. Each is
 * made and started when first asked for.
 */
public class AgentConfigurationServiceImpl implements AgentConfigurationService
{
    /**
     * The scheduler and all sinks share these two threads, so a long task on one sink holds a
     * thread the others could use.
     */
    private static final int SCHEDULER_THREADS = 2;

    private ScheduledPool scheduler;
    private ScheduledPool transformerPool;
    /**
     * Read only when getTransformerPool creates the pool; stays 1 if configureTransformerPool is
     * never called.
     */
    private int transformerPoolSize = 1;
    private AgentLogger transformerLogger;
    /**
     * volatile because isEnabled reads it without the lock that shutdown holds when writing it.
     */
    private volatile boolean shutdown;

    // no class records pairs, single values, events or bounds, or listens: only the size of the transformer pool is recorded
    public void recordPair(int first, int second, AgentLogger logger)
    {
    }

    public void recordSingle(int value, AgentLogger logger)
    {
    }

    public void recordEvent(AgentLogger logger)
    {
    }

    public void recordBounded(int first, int second, BoundsPolicy policy, BoundsHandler handler, AgentLogger logger)
    {
    }

    public void recordBoundedCapped(int first, int second, BoundsPolicy policy, BoundsHandler handler, AgentLogger logger)
    {
    }

    public synchronized void configureTransformerPool(int size, AgentLogger logger)
    {
        // Sizes below 1 become 1: 0 or -3 give 1, while 4 stays 4. A pool that is already running
        // keeps its old size.
        this.transformerPoolSize = Math.max(1, size);
        this.transformerLogger = logger;
    }

    public synchronized void shutdownExecutor()
    {
        // The null check makes repeated calls harmless, and clearing the field lets the next
        // getTransformerPool build a fresh pool with the current size and logger.
        if (transformerPool != null)
        {
            transformerPool.stop();
            transformerPool = null;
        }
    }

    public void initialize()
    {
        // Creates and starts the scheduler now rather than on first use.
        getScheduler();
    }

    public synchronized void shutdown()
    {
        // The flag is set first, so isEnabled already reports false while the pools are still
        // stopping.
        shutdown = true;
        shutdownExecutor();
        // Unlike the transformer pool, the scheduler field keeps the stopped instance, so a later
        // getScheduler returns that instance instead of building a new one.
        if (scheduler != null)
        {
            scheduler.stop();
        }
    }

    public void setListener(AgentConfigurationListener listener)
    {
    }

    public boolean isEnabled()
    {
        return !shutdown;
    }

    public synchronized ScheduledTaskExecutor getScheduler()
    {
        // Creation and start both happen under the lock, so concurrent first callers all get the
        // same pool.
        if (scheduler == null)
        {
            scheduler = new ScheduledPool("AgentScheduler", SCHEDULER_THREADS);
            scheduler.start();
        }
        return scheduler;
    }

    public synchronized ScheduledTaskExecutor getTransformerPool()
    {
        if (transformerPool == null)
        {
            transformerPool = new ScheduledPool("AgentTransformer", transformerPoolSize);
            transformerPool.setLogger(transformerLogger);
            transformerPool.start();
        }
        return transformerPool;
    }

    public TimedTaskExecutor getMetricSink()
    {
        return getScheduler();
    }

    public TimedTaskExecutor getGroupSink()
    {
        return getScheduler();
    }

    public TimedTaskExecutor getRegistry()
    {
        return getScheduler();
    }

    public ScheduledTaskExecutor getTimerSink()
    {
        return getScheduler();
    }

    public ScheduledTaskExecutor getGaugeSink()
    {
        return getScheduler();
    }

    public ScheduledTaskExecutor getHistogramSink()
    {
        return getScheduler();
    }

    public TimedTaskExecutor getQueueSink()
    {
        return getScheduler();
    }

    public TimedTaskExecutor getThreadSink()
    {
        return getScheduler();
    }

    public TimedTaskExecutor getSessionSink()
    {
        return getScheduler();
    }

    public TimedTaskExecutor getHeartbeatSink()
    {
        return getScheduler();
    }

    public TimedTaskExecutor getErrorSink()
    {
        return getScheduler();
    }

    public TimedTaskExecutor getTransactionSink()
    {
        return getScheduler();
    }

    public TimedTaskExecutor getSnapshotSink()
    {
        return getScheduler();
    }
}
