/*
 * Applies class transformations either inline on the loading thread or on a shared worker pool
 * under a time limit, and hands the unchanged class to a pass-through handler when the pool is
 * full or a worker times out. transform() sends bootstrap classes (null loader) to the pool, and
 * classes of any loader during the window opened by extendSuspension(); acquireExecutor() and
 * releaseExecutor() count pending users so setEnabled(false) can wait for them before shutting the
 * pool down. Settings come from applyConfig() and later from servicePropertyChanged(), once
 * start() has registered the listener. Per-class failure counters limit repeated pass-through and
 * are cleared after a completed transformation.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.kernel.boot.BootExtension;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.spi.AgentPathProvider;
import com.fenvetra.ee.agent.appagent.kernel.spi.ConfigPropertyChangeListener;
import com.fenvetra.ee.agent.appagent.kernel.spi.data.ServiceConfiguration;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciConfig;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.TransformationStatistics;
import com.fenvetra.ee.agent.configuration.AgentConfigurationFacade;
import com.fenvetra.ee.agent.configuration.AgentConfigurationService;
import com.fenvetra.ee.agent.util.AgentFlags;
import com.fenvetra.ee.agent.util.LogStore;
import com.fenvetra.ee.agent.util.BoundedConcurrentHashMap;
import com.fenvetra.ee.agent.util.Counter;
import com.fenvetra.ee.agent.util.DelegatingLogger;
import com.fenvetra.ee.agent.util.LoggerAdapter;
import com.fenvetra.ee.agent.util.reflect.ClassLoaderUtils;
import com.fenvetra.ee.util.SystemProperties;
import com.fenvetra.ee.util.collections.bounded.EvictionPolicy;
import com.fenvetra.ee.util.javaspecific.AtomicTaskCounter;
import com.fenvetra.ee.util.logging.AgentLogger;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.ScheduledTask;
import com.fenvetra.ee.util.spi.ScheduledTaskExecutor;
import com.fenvetra.ee.util.spi.TaskCounter;
import com.fenvetra.ee.util.spi.TimedTaskExecutor;
import com.fenvetra.ee.util.string.StringUtils;
import org.apache.log4j.Logger;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class ClassTransformService implements ConfigPropertyChangeListener {
	
	/**
	 * Messages and configuration keys built at class load by decrypt(). Code uses them only by
	 * index, so the key indices registered in start() must match those tested in
	 * servicePropertyChanged() and read in applyConfig().
	 */
	private static final String[] decoded = new String[] { decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")), decrypt(toXorChars("")) };

	private final BciConfig context;

	private final DelegatingLogger logger;

	/**
	 * Runs the ExecutorTimeoutTask in scheduleTimeout(); chosen in the constructor.
	 */
	private TimedTaskExecutor scheduler;

	/**
	 * Fetched in getOrCreateExecutor() before the first pool is built, and used by
	 * setEnabled(false) to shut the pool down.
	 */
	private AgentConfigurationService agentConfig;

	/** the regular transformation timeout in milliseconds */
	private volatile long transformTimeoutMillis = 5000;
	/** are we enabled? */
	private volatile boolean enabled;
	/** makes isActive() true whatever the context reports */
	private volatile boolean forceEnabled;
	/**
	 * Handle of the scheduled ExecutorTimeoutTask, kept so setEnabled(false) can cancel and clear
	 * it.
	 */
	private volatile ScheduledTask timeoutTask;
	/**
	 * Read once from the boot extension in the constructor; transform() consults it for bootstrap
	 * classes.
	 */
	private final boolean deadlockProne;
	private final BootExtension bootExtension = JavaAgentBootExtension.getInstance();
	/** the executor shared by all transformations */
	private volatile ScheduledTaskExecutor executor;
	/** the number of concurrent transformations */
	private final TaskCounter counter = new AtomicTaskCounter();
	/** the number of transformations currently holding the executor */
	private volatile int pendingCount;
	/** the executor pool size */
	private volatile int poolSize = 5;
	/** the delay in seconds of the executor timeout task */
	private volatile int timeoutSeconds = 120;
	/** the maximum number of concurrent transformations allowed */
	private volatile int maxQueueSize = 25;
	/** the number of seconds added by extendSuspension() */
	private volatile int suspendSeconds = 15;
	/** class names excluded from normal processing */
	private Set<String> excludedClasses;

	/** until then classes of all loaders are transformed on the executor */
	private volatile long suspendedUntil;

	/** success/error metrics */
	private TransformationStatistics statsCollector;
	/** the number of transformation failures per class */
	private volatile java.util.concurrent.ConcurrentHashMap<String, Counter> failureCounts;

	/**
	 * When true, acquireExecutor() never returns the pool and setEnabled() ignores every change,
	 * so transform() always takes the inline path.
	 */
	private final boolean reflectionDetected;

	ClassTransformService(BciConfig context) {
		this(context, null);
	}
	
	/**
	 * The exec argument, when given, becomes the scheduler for the timeout task; otherwise it
	 * comes from AgentConfigurationFacade, subject to AgentFlags.mode.
	 */
	ClassTransformService(BciConfig context, TimedTaskExecutor exec) {
		this.context = context;
		
		this.reflectionDetected = ClassLoaderUtils.isBootstrapObject(this);
		if (exec == null){
			scheduler = AgentConfigurationFacade.getScheduler();
			if (AgentFlags.mode != 0)
			{
				scheduler = exec;
			}
		} else {
			scheduler = exec;
		}
		

		this.deadlockProne = bootExtension.isDeadlockProneJVM();
		this.logger = new DelegatingLogger(LOG);
	}
	
	/**
	 * Reads enabled, so it must follow applyConfig(). When the service is enabled and permitted,
	 * the pool is created up front and the suspension window is opened, so for the next
	 * suspendSeconds classes of every loader are transformed on workers.
	 */
	void start(LogStore logStore, AgentPathProvider provider ) {
		this.logger.setLogStore(logStore);

		if (enabled && isActive()){
			getOrCreateExecutor();
			new TransformationTask();
			extendSuspension();
		}
		
		// Subscribes to the same six keys that servicePropertyChanged() dispatches on.
		provider.getAgentContext().getConfigManager().registerConfigPropertyChangeListener(decoded[2], new String[] { decoded[3], decoded[1], decoded[7], decoded[6], decoded[4], decoded[5] }, this);

	}
	


	/**
	 * Apply configuration values so the service can start
	 * @param config
	 */
	void applyConfig(ServiceConfiguration config) {
		// Defaults are a 5000 ms timeout, enabled true, pool size 5, 120 s executor timeout, 15 s
		// suspension and 25 concurrent workers.
		setTransformTimeoutMillis(StringUtils.toLong(config.getProperties().get(decoded[4]), 5000L));
		boolean enabled = StringUtils.toBoolean(config.getProperties().get(decoded[3]), true);

		setPoolSize(StringUtils.toInt(config.getProperties().get(decoded[1]), 5));
		setTimeoutSeconds(StringUtils.toInt(config.getProperties().get(decoded[7]), 120));
		setSuspendSeconds(StringUtils.toInt(config.getProperties().get(decoded[6]), 15));
		setMaxQueueSize(StringUtils.toInt(config.getProperties().get(decoded[5]), 25));
		// forceEnabled must be stored before setEnabled() runs, because setEnabled() acts only
		// when isActive(), which reads forceEnabled.
		setForceEnabled(StringUtils.toBoolean(SystemProperties.getProperty(decoded[19]),false));
		setEnabled(enabled);
	}

	/**
	 * Each recognised key is parsed by its update method, with the current value as the fallback;
	 * when AgentFlags.mode is 0, handling stops after the first key that matches.
	 */
	public void servicePropertyChanged(String serviceName, String key, String value) {
		int d = AgentFlags.mode;
		LOG.info(decoded[20] + key + decoded[21] + value);
		
		if (key.equals(decoded[3]))
		{
			updateEnabled(value);
			if (d == 0)
			{
				return;
			}
		}
		if (key.equals(decoded[1]))
		{
			updatePoolSize(value);
			if (d == 0)
			{
				return;
			}
		}
		if (key.equals(decoded[5]))
		{
			updateMaxQueueSize(value);
			if (d == 0)
			{
				return;
			}
		}
		if (key.equals(decoded[4]))
		{
			updateTransformTimeout(value);
			if (d == 0)
			{
				return;
			}
		}
		if (key.equals(decoded[7]))
		{
			updateTimeoutSeconds(value);
			if (d == 0)
			{
				return;
			}
		}
		if (key.equals(decoded[6]))
		{
			updateSuspendSeconds(value);
		}

	}

	/**
	 * Executes the transformation on the executor when one is available, to bound the time allowed.
	 * 
	 * @return null when no transformation was applied
	 */
	byte[] transform(BciTransformer transformer, ClassLoader loader, String className, Class<?> classBeingRedefined,
			byte[] classfileBuffer) {
		int d = AgentFlags.mode;
		byte[] transformedBuffer = null;
		// Timing starts before the lazy setup, so the first call's statistics include it.
		long start = System.currentTimeMillis();
		try {
			// The statistics source and the failure map are set up on first use;
			// createFailureCounts() is synchronized, so racing threads end up sharing one map.
			if (statsCollector == null) {
				loadStatsCollector();
			}
			if (failureCounts == null) {
				createFailureCounts();
			}

			final ScheduledTaskExecutor exec;
			// Only bootstrap classes, or any class while now is before suspendedUntil, are sent to
			// a worker; everything else is transformed inline on the calling thread.
			// acquireExecutor() can still return null, which also means inline.
			if (loader == null || System.currentTimeMillis() < suspendedUntil) {
				exec = acquireExecutor();
			} else {
				exec = null;
			}

			// counter holds the number of workers in flight. With maxQueueSize 25 and 25 running,
			// the 26th class is passed through and null is returned; the executor is released
			// first so pendingCount stays balanced.
			if (exec != null && counter.get() >= maxQueueSize) {
				releaseExecutor(exec);
				String errMsg = String.format(decoded[18], className, maxQueueSize);
				if (statsCollector != null) {
					statsCollector.incrementNumTimedOutTransformations(1);
				}
				logger.warn(errMsg);
				passThrough(className, classfileBuffer, loader);
				return null;
			}

			// on deadlock prone JVMs bootstrap classes are passed through instead of being transformed on a worker
			if (deadlockProne && !bootExtension.isRunningAtJVMInit() && exec != null && loader == null && classBeingRedefined == null
					&& context.isPassThroughSupported()) {
				// Each non-null executor from acquireExecutor() is released on every exit path;
				// here no worker runs, so it is released before the pass-through.
				releaseExecutor(exec);
				passThrough(className, classfileBuffer, loader);
				return null;
			}

			if (exec != null) {
				try {
					// The finally below pairs the acquire with exactly one release, even when the
					// wait throws, for example on interruption.
					transformedBuffer = transformInWorker(transformer, loader, className, classBeingRedefined, classfileBuffer, exec);
					if (transformedBuffer != null && statsCollector != null) {
						// Measured from method entry, so background time includes the queueing and
						// the wait.
						long transformDuration = System.currentTimeMillis() - start;
						statsCollector.incrementBackgroundTransformationTime(transformDuration);
					}
				} finally {
					releaseExecutor(exec);
				}
			} else {
				// Inline path with no time limit; any normal return clears the class's failure
				// counter.
				transformedBuffer = transformer.transform(loader, className, classBeingRedefined, classfileBuffer);
				failureCounts.remove(className); // the default is zero
			}
		} catch (Throwable t) {
			// Failures, including an InterruptedException from the worker wait, are logged and
			// swallowed; null is returned unless a result had already been stored.
			final String msg = String.format(decoded[17], t, className);
			if (t instanceof ThreadStackException) {
				LOG.warn(msg, t);
				((ThreadStackException) t).logError(LOG);
				if (d != 0)
				{
					LOG.error(msg, t);
				}
			} else {
				LOG.error(msg, t);
			}
		}
		// A non-null result adds the whole call's duration to transformation time; otherwise it is
		// added to non-transformation time.
		long transformDuration = System.currentTimeMillis() - start;
		if (statsCollector != null) {
			if (transformedBuffer != null) {
				statsCollector.incrementTransformationTime(transformDuration);
				if (d == 0)
				{
					return transformedBuffer;
				}
			}
			statsCollector.incrementNonTransformationTime(transformDuration);
		}

		return transformedBuffer;
	}

	/**
	 * Blocks the loading thread for up to transformTimeoutMillis on a one-shot latch given to the
	 * TransformationTask. If the latch opens in time, the worker's result is returned and the
	 * failure counter cleared. On timeout the transformer is told to abort, the timeout is
	 * counted, the class is passed through and null is returned, even if the worker finishes
	 * later.
	 */
	private byte[] transformInWorker(BciTransformer transformer, ClassLoader loader, String className, Class<?> classBeingRedefined,
			byte[] classfileBuffer, ScheduledTaskExecutor exec) throws InterruptedException {
		byte[] transformedBuffer = null;
		CountDownLatch doneSignal = new CountDownLatch(1);

		// Raised before scheduling, so the maxQueueSize check in transform() already sees this
		// worker; the same counter is handed to the task.
		counter.increment();

		TransformationTask worker = new TransformationTask(transformer, loader, className, classBeingRedefined, classfileBuffer, doneSignal, LOG, context.getWorkerContext(), counter, this);

		if (LOG.isTraceEnabled()) {
			LOG.trace(String.format(decoded[23], worker));
		}

		// With zero delay the task runs as soon as a pool thread is free; any time spent queued
		// counts against the timeout.
		exec.scheduleOnce(worker, 0L, AgentTimeUnit.MILLISECONDS);

		if (doneSignal.await(transformTimeoutMillis, TimeUnit.MILLISECONDS)) {
			// great, it finished.
			transformedBuffer = worker.getResult();
			failureCounts.remove(className); // the default is zero
			if (LOG.isTraceEnabled()) {
				LOG.trace(String.format(decoded[22], worker, (transformedBuffer == null ? decoded[25] : decoded[24])));
			}
		} else {
			// the worker did not finish within the timeout
			logger.warn(String.format(decoded[26], className, worker, transformTimeoutMillis / 1000L));

			transformer.abort(className, loader, classBeingRedefined);

			if (statsCollector != null) {
				statsCollector.incrementNumTimedOutTransformations(1);
			}
			passThrough(className, classfileBuffer, loader);
		}
		return transformedBuffer;
	}

	/**
	 * Hand the untransformed class to the context's pass-through handler unless it has failed repeatedly.
	 */
	private void passThrough(String className, byte[] classfileBuffer, ClassLoader loader) {
		int d = AgentFlags.mode;
		// Nothing happens without a pass-through handler. Each call counts as a failure in
		// isRepeatedFailure(). The handler gets the dotted name, e.g. java/util/List becomes
		// java.util.List.
		if (context.isPassThroughSupported()) {
			if (!isRepeatedFailure(className)) {
				context.getPassThroughHandler().handle(className.replace('/', '.'), classfileBuffer, loader);
				logger.info(String.format(decoded[15], className));
				if (d == 0)
				{
					return;
				}

			}
			// Reached when the class has failed too often, or after a handled pass-through when
			// AgentFlags.mode is not 0.
			logger.warn(String.format(decoded[16], className));
		}

	}

	/**
	 * Check if we ran into repeated failures before so we won't pass through again
	 */
	private boolean isRepeatedFailure(String className) {
		// get followed by putIfAbsent keeps a single counter per class across threads without
		// locking.
		Counter failureCount = failureCounts.get(className);
		if (failureCount == null) {
			failureCount = new Counter(0);
			// another thread may have put a counter first; use that one
			Counter last = failureCounts.putIfAbsent(className, failureCount);
			if (last != null) {
				failureCount = last;
			}
		}
		// The counter is reset only by a completed transformation, evict() or map eviction. Calls
		// 1 to 5 return false; the sixth and later return true.
		int count = failureCount.incrementAndGet();
		if (count > 5) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the shared executor and counts a pending transformation, or null if no worker is to be used
	 */
	private ScheduledTaskExecutor acquireExecutor() {
		
		ScheduledTaskExecutor ret = null;
		
		// Checks made without the lock: no worker during JVM init, when disabled or not permitted,
		// or when reflectionDetected. The caller then transforms inline.
		if (bootExtension.isRunningAtJVMInit() || !this.enabled || !isActive()||reflectionDetected) {
			return ret;
		}
			

		// enabled is read again under the lock because setEnabled(false) may have run since the
		// check above. Every non-null return must be matched by releaseExecutor(), or
		// setEnabled(false) keeps waiting.
		synchronized (this) {
			if (enabled) {
				getOrCreateExecutor();
				pendingCount++;
				ret = executor;
			}
		}
		

		return ret;
	}

	/**
	 * Keep one executor as a "resource" shared among all transformations
	 */
	synchronized ScheduledTaskExecutor getOrCreateExecutor() {
		// poolSize and timeoutSeconds are read only here, so later changes take effect when a pool
		// is next built after a disable.
		if (executor == null) {
			if (agentConfig == null) {
				agentConfig = AgentConfigurationFacade.getImplementation();
			}


			AgentConfigurationFacade.configureTransformerPool(poolSize, logAdapter);
			executor = AgentConfigurationFacade.getTransformerPool();

			if (timeoutSeconds > 0) {
				scheduleTimeout();
			}

			// A new pool starts with no holders.
			pendingCount = 0;

			if (logger.isDebugEnabled()) {
				logger.debug(String.format(decoded[14], executor, poolSize));
			}
		}
		return executor;
	}

	/**
	 * One transformation on the executor is done; wakes up a waiting setEnabled(false) when none is pending.
	 */
	private synchronized void releaseExecutor(ScheduledTaskExecutor exec) {
		// A release against a pool that has already been replaced leaves the current pool's count
		// untouched.
		if (executor == exec) {
			pendingCount--;
			if (pendingCount == 0) {
				if (LOG.isTraceEnabled()) {
					LOG.trace(decoded[0]);
				}
				// Wakes the thread blocked in setEnabled(false); that is the only wait() on this
				// monitor.
				notify();
			}
		}
	}

	/** 
	 * Schedule the executor timeout task after timeoutSeconds.
	 */
	private synchronized void scheduleTimeout() {
		// The task receives this service; timeoutSeconds is read at this moment.
		timeoutTask = scheduler.scheduleOnce(new ExecutorTimeoutTask(this), timeoutSeconds, AgentTimeUnit.SECONDS);
	}

	synchronized void setEnabled(boolean enabled) {
		int d = AgentFlags.mode;
		// Acts only on a real change while permitted and not reflectionDetected; otherwise only
		// the current state is logged.
		if (this.enabled != enabled && isActive() && !reflectionDetected) {
			this.enabled = enabled;
			if (!this.enabled) {
				try {
					if (executor != null) {
						// wait() releases the monitor, so releaseExecutor(), which is also
						// synchronized, can decrement pendingCount and notify; the loop rechecks
						// after each wakeup.
						while (pendingCount > 0) {
							if (LOG.isDebugEnabled()) {
								LOG.debug(String.format(decoded[10], pendingCount));
							}
							wait();
							if (d != 0)
							{
								break;
							}
						}
						agentConfig.shutdownExecutor();
						// Clearing executor makes the next acquireExecutor() after re-enabling
						// build a new pool with the current poolSize.
						executor = null;
						if (timeoutTask != null) {
							timeoutTask.cancel(false);
						timeoutTask = null;
						}
						if (LOG.isDebugEnabled()) {
							LOG.debug(decoded[13]);
						}
					}

				} catch (InterruptedException e) {
					// the pending transformations still hold the executor: the service stays enabled
					this.enabled = true;
					Thread.currentThread().interrupt();
					final String msg = String.format(decoded[12], e);
					logger.error(msg, e);
				}
			}
		}
		// Reports the effective state: enabled counts only if isActive() also holds.
		logger.info(String.format(decoded[11], this.enabled && isActive() ? decoded[8] : decoded[9]));
	}

	/**
	 * Do we have a permit to perform any transformation.
	 */
	boolean isActive() {
		// forceEnabled overrides the context's restriction.
		return forceEnabled || !context.isRestricted();
	}

	/**
	 * Exclude a class from normal processing
	 */
	void addExcludedClass(String className) {
		if (excludedClasses == null) {
			excludedClasses = new HashSet<String>();
		}
		// Names are stored with slashes, so dotted and slashed spellings of the same class match
		// in isExcludedClass().
		excludedClasses.add(className.replace('.', '/'));
	}

	/**
	 * Check if this class should be ignored for normal processing
	 */
	boolean isExcludedClass(String className) {
		// Always false until the first exclusion is added.
		boolean ret = false;
		if (excludedClasses != null) {
			ret = excludedClasses.contains(className.replace('.', '/'));
		}
		return ret;
	}

	/**
	 * Until suspendSeconds from now, classes of all loaders are transformed on the executor
	 */
	void extendSuspension() {
		// Each call restarts the window from now rather than adding to the previous end; e.g.
		// suspendSeconds 15 gives now + 15000 ms, with 1000L keeping the product in long
		// arithmetic.
		suspendedUntil = System.currentTimeMillis() + suspendSeconds * 1000L;
	}

	/**
	 * The plain setters are used by applyConfig(); the update methods below parse a string and
	 * pass the current value as the fallback.
	 */
	void setMaxQueueSize(int maxQueueSize) {
		this.maxQueueSize = maxQueueSize;
	}

	void setSuspendSeconds(int suspendSeconds) {
		this.suspendSeconds = suspendSeconds;
	}

	void setTimeoutSeconds(int timeoutSeconds) {
		this.timeoutSeconds = timeoutSeconds;
	}

	void setPoolSize(int poolSize) {
		this.poolSize = poolSize;
	}

	/**
	 * @param transformTimeoutMillis the transformTimeoutMillis to set
	 */
	void setTransformTimeoutMillis(long transformTimeoutMillis) {
		this.transformTimeoutMillis = transformTimeoutMillis;
	}

	/**
	 * Only stored; a running pool keeps its size until getOrCreateExecutor() builds a new one.
	 */
	void updatePoolSize(String value) {
		this.poolSize = StringUtils.toInt(value, this.poolSize);
	}

	void updateMaxQueueSize(String value) {
		this.maxQueueSize = StringUtils.toInt(value, this.maxQueueSize);
	}

	void updateTimeoutSeconds(String value) {
		// Used only when the next executor timeout task is scheduled.
		this.timeoutSeconds = StringUtils.toInt(value, this.timeoutSeconds);
	}

	void updateTransformTimeout(String value) {
		this.transformTimeoutMillis = StringUtils.toLong(value, this.transformTimeoutMillis);
	}

	void updateSuspendSeconds(String value) {
		this.suspendSeconds = StringUtils.toInt(value, this.suspendSeconds);
	}

	/**
	 * @return the transformTimeoutMillis
	 */
	long getTransformTimeoutMillis() {
		return transformTimeoutMillis;
	}

	/**
	 * @param forceEnabled the forceEnabled to set
	 */
	void setForceEnabled(boolean forceEnabled) {
		this.forceEnabled = forceEnabled;
	}

	void updateEnabled(String value) {
		// The current flag is the fallback; setEnabled() then ignores a value equal to it.
		boolean enable = StringUtils.toBoolean(value, enabled);
		setEnabled(enable);
	}

	/**
	 * @return the number of classes with a failure count
	 */
	long getCacheSize() {
		// The field is read once into a local, so the null check and size() use the same map.
		ConcurrentHashMap<String, Counter> counts = failureCounts;
		return counts == null ? 0 : counts.size();
	}

	/**
	 * Forgets the failures of the class.
	 */
	void evict(String className) {
		ConcurrentHashMap<String, Counter> counts = failureCounts;
		if (counts != null) {
			counts.remove(className);
		}
	}

	boolean isCached(String className) {
		ConcurrentHashMap<String, Counter> counts = failureCounts;
		return counts != null && counts.containsKey(className);
	}

	private TransformationStatistics loadStatsCollector() {
		// May store null; transform() then retries on every call and skips all statistics.
		statsCollector = context.getTransformationStatistics();
		return statsCollector;
	}

	private synchronized void createFailureCounts() {
		if (failureCounts == null) {
			// Checked again under the lock. At most 500 class names are tracked, and evicting a
			// name resets its count, so pass-through can resume for that class.
			final int MAX_FAILURE_NAMES = 500; // these are class names
			failureCounts = new BoundedConcurrentHashMap<String, Counter>(MAX_FAILURE_NAMES, EvictionPolicy.DEFAULT);
		}
	}

	/**
	 * Static initialisers run in textual order, so logAdapter must stay below LOG to see it
	 * non-null.
	 */
	private final static Logger LOG = Logger.getLogger(decrypt(toXorChars("")));
	
	private final static AgentLogger logAdapter = new LoggerAdapter(LOG);


	private static char[] toXorChars(String s) {
		char[] a = s.toCharArray();
		// Only single-character input gets this extra XOR with 107 before decrypt().
		if (a.length == 1) a[0] ^= 107;
		return a;
	}

	private static String decrypt(char[] a) {
		// Each character is XORed in place with one of five keys chosen by its position modulo 5,
		// and the result is interned.
		for (int i = 0; i < a.length; i++) {
			int k;
			switch (i % 5) {
			case 0:
				k = 90;
				break;
			case 1:
				k = 61;
				break;
			case 2:
				k = 54;
				break;
			case 3:
				k = 87;
				break;
			default:
				k = 107;
				break;
			}
			a[i] ^= k;
		}
		return new String(a).intern();
	}

}
