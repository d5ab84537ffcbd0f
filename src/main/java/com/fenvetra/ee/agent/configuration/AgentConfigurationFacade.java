/*
 * Deprecated static entry point that forwards every call, with its arguments unchanged, to one
 * AgentConfigurationServiceImpl created when the class initializes. The calls cover recording,
 * transformer pool sizing, initialize and shutdown, a listener setter, an enabled check, and
 * getters for the service's task executors. Callers that need the service object itself can get it
 * from getImplementation.
 */
package com.fenvetra.ee.agent.configuration;

import com.fenvetra.ee.util.collections.bounded.BoundsPolicy;
import com.fenvetra.ee.util.collections.bounded.BoundsHandler;
import com.fenvetra.ee.util.logging.AgentLogger;
import com.fenvetra.ee.util.spi.ScheduledTaskExecutor;
import com.fenvetra.ee.util.spi.TimedTaskExecutor;

@Deprecated
public class AgentConfigurationFacade
{
  /**
   * Built once during class initialization and, being static final, never replaced. Every static
   * method reads this single instance.
   */
  private static final AgentConfigurationService implementation = new AgentConfigurationServiceImpl();
  
  public static AgentConfigurationService getImplementation()
  {
    return implementation;
  }
  
  /**
   * Each record method passes its ints and logger straight through, and none of them are checked
   * here.
   */
  public static void recordPair(int first, int second, AgentLogger logger)
  {
    implementation.recordPair(first, second, logger);
  }
  
  public static void recordSingle(int value, AgentLogger logger)
  {
    implementation.recordSingle(value, logger);
  }
  
  public static void recordEvent(AgentLogger logger)
  {
    implementation.recordEvent(logger);
  }
  
  /**
   * The bounded variants hand the policy and the handler on unchanged, with no null check in this
   * class.
   */
  public static void recordBounded(int first, int second, BoundsPolicy policy, BoundsHandler handler, AgentLogger logger)
  {
    implementation.recordBounded(first, second, policy, handler, logger);
  }
  
  public static void recordBoundedCapped(int first, int second, BoundsPolicy policy, BoundsHandler handler, AgentLogger logger)
  {
    implementation.recordBoundedCapped(first, second, policy, handler, logger);
  }
  
  public static void configureTransformerPool(int size, AgentLogger logger)
  {
    implementation.configureTransformerPool(size, logger);
  }
  
  /**
   * Lifecycle calls delegate directly and this class keeps no state of its own. Calling initialize
   * or shutdown twice therefore behaves exactly as the service does.
   */
  public static void initialize()
  {
    implementation.initialize();
  }
  
  public static void shutdown()
  {
    implementation.shutdown();
  }
  
  public static void setListener(AgentConfigurationListener listener)
  {
    implementation.setListener(listener);
  }
  
  /**
   * Each executor getter returns whatever the service returns. By declared type they fall into
   * TimedTaskExecutor and ScheduledTaskExecutor groups.
   */
  public static TimedTaskExecutor getMetricSink()
  {
    return implementation.getMetricSink();
  }
  
  public static boolean isEnabled()
  {
    return implementation.isEnabled();
  }
  
  public static ScheduledTaskExecutor getScheduler()
  {
    return implementation.getScheduler();
  }
  
  public static TimedTaskExecutor getGroupSink()
  {
    return implementation.getGroupSink();
  }
  
  public static TimedTaskExecutor getRegistry()
  {
    return implementation.getRegistry();
  }
  
  public static ScheduledTaskExecutor getTimerSink()
  {
    return implementation.getTimerSink();
  }
  
  public static ScheduledTaskExecutor getGaugeSink()
  {
    return implementation.getGaugeSink();
  }
  
  public static ScheduledTaskExecutor getTransformerPool()
  {
    return implementation.getTransformerPool();
  }
  
  public static ScheduledTaskExecutor getHistogramSink()
  {
    return implementation.getHistogramSink();
  }
  
  public static TimedTaskExecutor getQueueSink()
  {
    return implementation.getQueueSink();
  }
  
  public static TimedTaskExecutor getThreadSink()
  {
    return implementation.getThreadSink();
  }
  
  public static TimedTaskExecutor getSessionSink()
  {
    return implementation.getSessionSink();
  }
  
  public static TimedTaskExecutor getHeartbeatSink()
  {
    return implementation.getHeartbeatSink();
  }
  
  public static TimedTaskExecutor getErrorSink()
  {
    return implementation.getErrorSink();
  }
  
  public static TimedTaskExecutor getTransactionSink()
  {
    return implementation.getTransactionSink();
  }
  
  public static TimedTaskExecutor getSnapshotSink()
  {
    return implementation.getSnapshotSink();
  }
}
