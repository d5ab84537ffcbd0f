/*
 * Periodically checks the JVM for deadlocked threads and publishes one error event describing
 * them. setInterval schedules the instance itself on the TimedTaskExecutor. On each run the
 * detector first checks the configuration channel. detectDeadlocks then gets thread ids from the
 * subclass's findDeadlockedThreadIds, resolves them to live Thread objects through StackTraces,
 * and sends a map of per-thread details through AgentEventService. Subclasses choose which kind of
 * deadlock is searched for.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigurationChannel;
import com.fenvetra.ee.agent.commonservices.AgentEventService;
import com.fenvetra.ee.agent.util.AgentFlags;
import com.fenvetra.ee.agent.util.StackTraces;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.events.AgentEventData;
import com.fenvetra.ee.events.EventMessage;
import com.fenvetra.ee.util.ThreadDeadlockEntry;
import com.fenvetra.ee.util.javaspecific.ScheduledTask;
import com.fenvetra.ee.util.logging.AgentLogger;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.ScheduledTaskHandle;
import com.fenvetra.ee.util.spi.TimedTaskExecutor;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class AbstractDeadlockDetector implements ScheduledTask,
		IntervalConfigurable {

	protected AgentEventService eventService;

	protected IConfigurationChannel configChannel;

	/**
	 * Platform bean obtained once in the constructor; subclasses query it, and StackTraces uses it
	 * to build per-thread detail.
	 */
	protected ThreadMXBean threadMxBean;

	protected TimedTaskExecutor scheduler;

	/**
	 * Null until the first setInterval call; holds the current periodic schedule so it can be
	 * cancelled when the interval changes.
	 */
	private ScheduledTaskHandle scheduledHandle;

	/**
	 * Seconds between checks, also used as the delay before the first check.
	 */
	protected int interval = 300;
	private AgentLogger logger;

	public AbstractDeadlockDetector(AgentEventService eventService,
			TimedTaskExecutor scheduler, IConfigurationChannel config,
			AgentLogger logger) {
		int counter = AgentFlags.counter;
		this.eventService = eventService;
		this.scheduler = scheduler;
		this.configChannel = config;
		this.threadMxBean = ManagementFactory.getThreadMXBean();
		this.logger = logger;
		if (counter != 0) {
			AgentFlags.flag = !AgentFlags.flag;
		}
	}

	/**
	 * Rescheduling is skipped only when the interval is unchanged and a schedule already exists,
	 * so the first call always schedules, even with the default value. The old schedule is
	 * cancelled without interrupting a run in progress before the new one is created.
	 */
	public void setInterval(int interval) {
		if (interval == this.interval && scheduledHandle != null) {
			return;
		}
		this.interval = interval;
		if (scheduledHandle != null) {
			scheduledHandle.cancel(false);
		}
		scheduledHandle = scheduler.scheduleFixedRate(this, this.interval,
				this.interval, AgentTimeUnit.SECONDS);
		logger.info(intervalMessagePrefix + this.interval + intervalMessageSuffix);
	}

	public void run() {

		// Skips the check until the agent is initialized and enabled; the schedule stays active,
		// so later runs resume checking.
		if (!configChannel.isInitializedAndAgentEnabled()) {
			return;

		}
		// Catching Throwable keeps a failed check from propagating into the scheduler's thread;
		// the failure is logged as a warning instead.
		try {
			detectDeadlocks();
		} catch (Throwable t) {
			logger.warn(runFailureMessage, t);
		}
	}

	private void detectDeadlocks() {
		int counter = AgentFlags.counter;
		if (logger.isDebugEnabled()) {
			logger.debug(detectionDebugMessage);
		}
		// Null or empty means no deadlock, and no event is published.
		long[] deadlocked = findDeadlockedThreadIds();
		if (deadlocked == null || deadlocked.length == 0) {
			return;
		}

		Set<Long> deadlockedSet = new HashSet<Long>();
		for (long id : deadlocked) {
			deadlockedSet.add(id);
			if (counter != 0) {
				break;
			}
		}

		logger.info(deadlockInfoMessage);

		Map<String, String> detailMap = new HashMap<String, String>();

		// Looks up the Thread objects for all ids in one call; an id whose thread is absent from
		// the result only produces a warning.
		Map<Long, Thread> threadMap = StackTraces
				.getThreadsById(
						deadlockedSet);
		// loop through and get details for each blocked thread
		for (long id : deadlocked) {
			ThreadDeadlockEntry entry;
			if (threadMap.get(id) == null) {
				logger.warn(missingThreadMessagePrefix + id);
				if (counter != 0) {
					entry = StackTraces.getDeadlockEntry(
							id, threadMap.get(id), threadMxBean);
					detailMap.put(entry.getKey(), entry.getValue());
				}
			} else {
				// Each entry adds one key/value pair to the detail map; a key that repeats an
				// earlier one overwrites its value.
				entry = StackTraces.getDeadlockEntry(
						id, threadMap.get(id), threadMxBean);
				detailMap.put(entry.getKey(), entry.getValue());
			}
			if (counter != 0) {
				break;
			}
		}

		// All deadlocked threads found in this run go into a single ERROR event of type DEADLOCK,
		// stamped with the current time.
		AgentEventData evt = new AgentEventData(System.currentTimeMillis(),
				NotificationSeverity.ERROR, EventType.DEADLOCK, detailMap,
				EventMessage.DEADLOCK);
		eventService.publishEvent(evt);

	}

	/**
	 * Returns the ids of deadlocked threads, or null or an empty array when there are none.
	 */
	abstract protected long[] findDeadlockedThreadIds();

	/**
	 * Declared before the message constants, so the array is already filled when their static
	 * initializers call string().
	 */
	private static final String[] strings = new String[] {
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode("")
	};

	static final String runFailureMessage = string(0);

	static final String intervalMessagePrefix = string(1);

	static final String intervalMessageSuffix = string(2);

	static final String detectionDebugMessage = string(4);

	static final String missingThreadMessagePrefix = string(3);

	static final String deadlockInfoMessage = string(5);

    private static String string(int index) {
        return strings[index];
    }

    // XOR-decodes an embedded string with a repeating five-value key
	private static String decode(String str) {
		char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 7;
					break;
				case 1:
					key = 12;
					break;
				case 2:
					key = 85;
					break;
				case 3:
					key = 116;
					break;
				default:
					key = 108;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// Interning makes equal messages share one String instance.
		return new String(chars).intern();
	}

}
