/*
 * Scans the classes already loaded in the JVM against the current rule targets, records which
 * classes matched each target, and registers class-specific targets with the engine so matching
 * classes are retransformed. A periodic task is scheduled from start and setEnabled;
 * refreshDefinitions calls rescan, which builds a ClassScanBatch and schedules it to repeat every
 * rescanDelaySeconds. Each run of processBatch resumes at batch.position, works within
 * batchTimeBudgetMillis, commits and syncs the rules when anything matched, and cancels
 * pendingScan once every class is done. Class names reported through recordPendingClass, the
 * clearRequested flag and pendingScan are shared between callers and batch runs; the batch-handle
 * changes happen under this object's monitor.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

import com.fenvetra.ee.agent.appagent.IAgentClassLoader;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.spi.ServiceLifecycle;
import com.fenvetra.ee.agent.appagent.kernel.spi.AgentPathProvider;
import com.fenvetra.ee.agent.appagent.kernel.spi.ServicePropertyListener;
import com.fenvetra.ee.agent.appagent.services.bciengine.BciEngine;
import com.fenvetra.ee.agent.appagent.services.bciengine.RegistrationException;
import com.fenvetra.ee.agent.appagent.services.bciengine.BciPackageFilter;
import com.fenvetra.ee.agent.appagent.services.bciengine.InstrumentationRequest;
import com.fenvetra.ee.agent.appagent.services.bciengine.RuleSyncManager;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.AlwaysMatchRule;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassContext;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MatchException;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciConfig;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InterceptorConfig;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassNameMatcher;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.GenericClassMatcher;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciTarget;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MethodInfo;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MethodContext;
import com.fenvetra.ee.agent.appagent.services.jmxservice.JmxService;
import com.fenvetra.ee.agent.appagent.services.jmxservice.MBeanCounter;
import com.fenvetra.ee.agent.configuration.AgentConfigurationFacade;
import com.fenvetra.ee.agent.util.reflect.ReflectionException;
import com.fenvetra.ee.agent.util.reflect.ReflectionHelper;
import com.fenvetra.ee.agent.util.AgentFlags;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;
import com.fenvetra.ee.util.SystemProperties;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.ScheduledTask;
import com.fenvetra.ee.util.string.StringUtils;
import org.apache.log4j.Logger;

import java.lang.instrument.Instrumentation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Service that scans loaded classes for methods matching the registered targets.
 */
public class TransactionMonitorService extends RuleSyncManager implements ServiceLifecycle, ServicePropertyListener, TransactionMonitor {
	/**
	 * Initial delay of 300000 ms (five minutes) and period of 900000 ms (fifteen minutes) for the
	 * periodic task created in scheduleScan.
	 */
	private static final int INITIAL_DELAY_MILLIS = 300000;
	private static final int PERIOD_MILLIS = 900000;
	/**
	 * Key under which reporter.addEntry records each class that gets a class-specific target in
	 * processBatch.
	 */
	private static final String CATEGORY = xorDecode(toXorChars(""));

	/**
	 * Default batch time budget in milliseconds.
	 */
	private volatile int batchTimeBudgetMillis = 100;

	/**
	 * Default interval in seconds between batch runs.
	 */
	private volatile int rescanDelaySeconds = 5;

	/**
	 * Loader class names checked against each class's loader, and the loader's ancestors, in
	 * isLoaderSupported.
	 */
	private static final String CLASS_LOADER_TYPE = xorDecode(toXorChars(""));
	private static final String SECONDARY_CLASS_LOADER_TYPE = xorDecode(toXorChars(""));
    /**
     * Read and cleared only inside the synchronized rescan, so only the first rescan takes the
     * forced-clear path.
     */
    private boolean firstRun = true;

	private static final Logger LOGGER = Logger.getLogger(xorDecode(toXorChars("")));

	private final Instrumentation instrumentation;
	private final BciConfig agentServices;

	/**
	 * Names of classes whose matching threw; once added, a name stays here and processBatch skips
	 * that class from then on.
	 */
	private final Set<String> failedClassNames = Collections.synchronizedSet(new HashSet<String>());
	private final AtomicBoolean enabled = new AtomicBoolean(true);

	/**
	 * Last value of the restart property that triggered a scan, so the same value sent again does
	 * not scan twice.
	 */
	private String lastPropertyValue;
	/**
	 * scheduledTask is the periodic task; pendingScan is the repeating batch job, and while it is
	 * non-null rescan starts no new batch.
	 */
	private ScheduledTask scheduledTask;
	private ScheduledTask pendingScan;
	/**
	 * clearRequested asks the next batch to consider every loaded class. pendingClassNames is
	 * swapped for a fresh map in rescan, so names recorded during a scan go to the next one.
	 */
	private final AtomicBoolean clearRequested = new AtomicBoolean(false);
	private final AtomicReference<Map<String, String>> pendingClassNames = new AtomicReference<Map<String, String>> (
			new ConcurrentHashMap<String, String>());
	/**
	 * Set in start; refreshDefinitions does nothing until then.
	 */
	private volatile boolean started = false;

	private final MonitorConfigStore reporter;

	/**
	 * The counter is looked up at most once; lastCounterValue holds the count from the previous
	 * rescan so getCounterDelta can report the change.
	 */
	private MBeanCounter counter;
	private boolean counterLookupDone;
	private int lastCounterValue;


    /**
	 * Matched targets per definition, keyed by class name.
	 */
	Map<BciTarget, Map<String, Set<BciTarget>>> matchesByDefinition = new HashMap<BciTarget, Map<String, Set<BciTarget>>> ();

	/**
	 * Passes false as the base class's third argument and turns on retransform-on-change, so rule
	 * updates committed in processBatch can take effect on classes already loaded.
	 */
	public TransactionMonitorService(Instrumentation instrumentation,
			BciConfig agentServices, MonitorConfigStore reporter) {
		super(LOGGER, agentServices, false);
		boolean altFlow = AgentFlags.altFlow;
		this.instrumentation = instrumentation;
		this.agentServices = agentServices;
		this.reporter = reporter;
		super.setRetransformOnChange(true);
		if (altFlow) {
			AgentFlags.toggle = !AgentFlags.toggle;
		}
	}

	/**
	 * When the property allows scanning, the periodic task is scheduled and the method returns,
	 * logging first if the engine is not active. When the property disables scanning, nothing is
	 * scheduled and only the final message is logged.
	 */
	public void start(AgentPathProvider pathProvider) {
		started = true;
		// enable unless disabled via agent properties
		if (isEnabledByProperty()) {
			scheduleScan(INITIAL_DELAY_MILLIS, PERIOD_MILLIS);

			if (!agentServices.isActive()) {
				LOGGER.info(MESSAGES[16]);
				if (!AgentFlags.altFlow) {
					return;
				}
			} else {
				return;
			}
		}

		LOGGER.info(MESSAGES[15]);
	}
	
	/**
	 * The old task is cancelled without interrupting a running pass. clearPending sets
	 * clearRequested, so the first scan after rescheduling considers every loaded class and not
	 * just the pending names.
	 */
	private void scheduleScan(int delayMillis, int periodMillis) {
		if (scheduledTask != null) {
			scheduledTask.cancel(false);
			scheduledTask = null;
		}
		clearPending();
		LOGGER.info(MESSAGES[23] + periodMillis
				+ MESSAGES[22]);
		scheduledTask = AgentConfigurationFacade.getScheduler()
				.schedule(new ActionRunnable(this),
						delayMillis, periodMillis, AgentTimeUnit.MILLISECONDS);		
	}

	/**
	 * Sets whether scanning is enabled. Disabling cancels the scheduled
	 * and the pending scans.
	 * 
	 * @param on
	 *            boolean for the new enabled state.
	 */
	public synchronized void setEnabled(boolean on) {
		// A switch from disabled to enabled reschedules at once, before the flag is set. Disabling
		// cancels both tasks with interruption, and the next enable starts from a fresh schedule.
		if (!enabled.get() && on) {
			// special case when we going from disabled to enabled re-start the
			// scan right away
			scheduleScan(INITIAL_DELAY_MILLIS, PERIOD_MILLIS);
		}
		enabled.set(on);

		if (!enabled.get()) {
			if (scheduledTask != null) {
				LOGGER.info(MESSAGES[11]);
				scheduledTask.cancel(true);
				scheduledTask = null;
			}
			if (pendingScan != null) {
				LOGGER.info(MESSAGES[12]);
				pendingScan.cancel(true);
				pendingScan = null;
			}
		}
	}

	/**
	 * Creates the per-definition map on first use; a later match for the same class replaces the
	 * earlier target set instead of merging with it.
	 */
	private void recordMatches(String className, BciTarget forDefinition,
			Set<BciTarget> valueIndexes) {
		Map<String, Set<BciTarget> > matchesByClass = matchesByDefinition
				.get(forDefinition);

		if (matchesByClass == null) {
			matchesByClass = new HashMap<String, Set<BciTarget> >();
			matchesByDefinition.put(forDefinition, matchesByClass);
		}

		matchesByClass.put(className, valueIndexes);
	}

	/**
	 * Schedules a batch scan of the loaded classes against the given targets.
	 */
	private synchronized void rescan(Set<BciTarget> definitions) {
		// The guards run in order: local and property enable flags, agent registration, then an
		// already pending batch. A later call while a batch is still running returns without doing
		// anything, and its pending names stay queued for the following rescan.
		boolean altFlow = AgentFlags.altFlow;
		if (!enabled.get() || !isEnabledByProperty()) {
			return;
		}

		if (!JavaAgentBootExtension.getInstance()
				.getBootServiceProvider().getRegistration().isInitializedAndAgentEnabled()) {
			return;
		}

		if (pendingScan != null) {
			return;
		}

		// Taking the pending map and the clear flag atomically means names recorded from now on go
		// to the next batch and are not lost.
		Map<String, String> localPending = pendingClassNames
				.getAndSet(new ConcurrentHashMap<String, String>());
		boolean localClear = clearRequested.getAndSet(false);
        // Setting localClear makes processBatch look at every loaded class, while the pending
        // names are dropped because a full pass covers them.
        if (firstRun) {
            // don't bother scanning loaded classes unless a new rule or a new
            // class was encountered
            localClear = true;
            localPending.clear();
            firstRun = false;
        }
		// The delta is -1 when no counter was found, which is never zero, so without a counter the
		// early return below never fires and every rescan schedules a batch.
		int counterVal = getCounterDelta();

		// Nothing changed: no new class names, the same counter value and no clear request. For
		// example, pending size 0, delta 0 and localClear false skips the scan.
		if (localPending.size() == 0 && counterVal == 0 && !localClear) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug(MESSAGES[33]);
			}
			return;
		} else {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug(MESSAGES[35] + localPending.size()
						+ MESSAGES[34] + localClear);
			}
		}

		boolean definitionRemoved = false;
		// We need to look at existing records and remove definitions that are
		// no longer in use and accumulate classes that have previously matched
		Set<String> accumulatedMatches = new HashSet<String>();
		Set<BciTarget> previousMatches = new HashSet<BciTarget>();
		for (Iterator<BciTarget> iterator = matchesByDefinition
				.keySet().iterator(); iterator.hasNext();) {

			BciTarget definition = iterator.next();

			// A definition missing from the current set has its recorded targets removed from the
			// rule registry and its entry dropped. A definition still present adds its matched
			// class names and targets to the sets handed to the batch.
			if (!definitions.contains(definition)) {
				Map<String, Set<BciTarget>> matchesByClass = matchesByDefinition
						.get(definition);

				if (matchesByClass != null) {
					for (Set<BciTarget> values : matchesByClass.values()) {
						agentServices.getRuleRegistry().removeTargets(values);
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug(MESSAGES[32]
									+ definition);
						}
						definitionRemoved = true;
						if (altFlow) {
							break;
						}
					}
				}

				// remove from the list of matches
				iterator.remove();
			} else {
				Map<String, Set<BciTarget>> matchesByClass = matchesByDefinition
						.get(definition);

				if (matchesByClass != null) {
					accumulatedMatches.addAll(matchesByClass.keySet());
					for (Set<BciTarget> values : matchesByClass.values()) {
						previousMatches.addAll(values);
						if (altFlow) {
							break;
						}
					}
				}
			}
			if (altFlow) {
				break;
			}
		}

		// it is possible that a Definition was removed, but other definitions existed
		// need to make sure the Class transforms get properly refreshed & the previous
		// matches put back in a re-evaluated class file.
		// batch the classes up
		ClassScanBatch batchJob = new ClassScanBatch(this, this.instrumentation.getAllLoadedClasses(), localPending, accumulatedMatches, definitions, localClear, definitionRemoved, previousMatches);
		// Zero initial delay, then repeated every rescanDelaySeconds until processBatch cancels
		// pendingScan once batch.position reaches the end of the class array.
		pendingScan = AgentConfigurationFacade
				.getScheduler().schedule(batchJob, 0l, rescanDelaySeconds,
						AgentTimeUnit.SECONDS);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(MESSAGES[30] + rescanDelaySeconds
					+ MESSAGES[31]);
		}
	}

	/**
	 * Returns the number of classes that reached the matching stage in this run. All progress is
	 * kept in the batch, so the next scheduled run resumes where this one stopped.
	 */
	private int processBatch(ClassScanBatch batch) {
		boolean altFlow = AgentFlags.altFlow;
		int matchCount = 0;
		
		// the work state lives in the batch job so that a run can stop
		// when its time budget is used up and resume on the next run
		Set<BciTarget> definitions = batch.definitions;
		Map<String, String> pending = batch.pending;
		Set<String> invocationMonitorExceptions = batch.matchedClassNames;
		boolean clearDeniedClasses = batch.clearAll;
		boolean hasBeenModified = batch.modified;
		Class<?>[] classes = batch.classes;
		// One reusable context, re-pointed at each class with setClass, used only for the
		// shouldSkip checks; matchClass gets a context built from the class's real loader and
		// name.
		ClassContext cc = new ClassContext(null, null);
		Set<BciTarget> classesPossiblyNeedingInvalidation = batch.targetsToRefresh;

		long startTime = System.currentTimeMillis();
		while (batch.position < classes.length) {
			Class<?> clazz = classes[batch.position];
			
			// if we have been running for too long. reset the current batch handle and return fast
			if ((batch.position % 50 == 0) && ((System.currentTimeMillis() - startTime) > batchTimeBudgetMillis)) {
				batch.modified = hasBeenModified;
				return matchCount;
			}

			boolean loaderSupported = isLoaderSupported(clazz);

			String typeName = clazz.getName();
			cc.setClass(clazz);
			classScan:
			{
				if (!loaderSupported) {
					break classScan;
				}
				// Without a clear request, a class from a non-null loader is scanned only if its
				// dotted name was recorded as pending; classes with a null loader always get past
				// this check.
				if (!clearDeniedClasses
						&& pending.get(typeName) == null
						&& clazz.getClassLoader() != null && !altFlow) {
					break classScan;
				}
				// Classes that already matched a definition still in use are skipped, and their
				// earlier targets are re-added from targetsToRefresh at commit time.
				if (invocationMonitorExceptions.contains(typeName)) {
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug(MESSAGES[9]
								+ clazz.getName());
					}
					break classScan;
				}
				// skip faulty classes
				if (failedClassNames.contains(typeName) && !altFlow) {
					break classScan;
				}

				// Skip agent classes
				if (clazz.getClassLoader() != null
						&& IAgentClassLoader.class.isAssignableFrom(clazz
								.getClassLoader().getClass())) {
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug(MESSAGES[5] + clazz.getName()
								+ MESSAGES[3]);
					}
					break classScan;
				}
				
				// Counts classes that passed the filters, not the number of matches found.
				matchCount++;

				try {
					String className = clazz.getName().replace('.',
							'/');
					
					// skip annotations, interfaces, enums, primitives and excluded classes
					if (shouldProcessClass(clazz, className) && !altFlow) {
						break classScan;
					}
						// we'll construct the identifiers once and re-use
						ClassContext classContext = new ClassContext(
								clazz.getClassLoader(),
								clazz.getName());
						// re-use the MethodContext for all the MonitorDefinitions
						MethodContext mc = new MethodContext(clazz,
								agentServices.getClassInfo(clazz
										.getName()), agentServices);

						for (BciTarget target : definitions) {
							InterceptorConfig config = target.getConfig();

							// The slash-form name goes in as shouldSkip's packageName argument,
							// and the shared cc as its context.
							if (shouldSkip(target, config, typeName, className, cc)) {
			                	if (!altFlow) {
			                		continue;
			                	}
							}
	
							TransactionSelector transactionSelector = null;
							// A failure while matching one target marks the whole class as failed
							// for later batches, but the remaining targets are still tried in this
							// pass.
							try {
								transactionSelector = matchClass(target,
										config, clazz, typeName, classContext, mc);
							} catch (Throwable te) {
								LOGGER.warn(MESSAGES[8] + typeName
										+ MESSAGES[4] + te.getMessage()
										+ MESSAGES[6]);
								if (LOGGER.isDebugEnabled()) {
									LOGGER.debug(MESSAGES[8] + typeName
													+ MESSAGES[4] + te.getMessage()
													+ MESSAGES[6], te);
								}
								failedClassNames.add(typeName);
								// move on to the next InvocationMonitor
							}
	
							// Name-based selectors are only reported through dispatchValue. Other
							// selectors add their targets to the refresh set, mark the batch
							// modified, are recorded under this definition and are logged under
							// CATEGORY.
							if (transactionSelector != null) {
								if (transactionSelector.isNameBased()) {
									reporter.dispatchValue(transactionSelector.getName(),
											typeName);
						        	if (!altFlow) {
										continue;
						        	}
								}
								classesPossiblyNeedingInvalidation.addAll(transactionSelector.getTargets());
								hasBeenModified = true;
								recordMatches(typeName, target,
										transactionSelector.getTargets());
								reporter.addEntry(CATEGORY, typeName);
							}
				        	if (altFlow) {
				        		break;
				        	}
						}
					
				} catch (Throwable te) {
					LOGGER.warn(MESSAGES[2]
							+ typeName, te);
				}
			}
        	// The position advances for skipped classes too, so each class is visited exactly once
        	// per batch.
        	batch.position++;
        	if (altFlow) {
        		break;
        	}
		}

		// Commits only when this run matched something and the engine is active. Every target in
		// the refresh set, newly matched or previously matched, is added again before sync. The
		// set is cleared only on this path, so targets carry over to a later run otherwise.
		if (hasBeenModified && this.agentServices.isActive()) {
			try {
				super.commitPending();
				// re-add the rule
				for (BciTarget target : classesPossiblyNeedingInvalidation) {
					super.addRule(target);
					if (altFlow) {
						break;
					}
				}
				super.sync();
			} catch (RegistrationException re) {
				re.log(LOGGER, ""
						+ this.getClass().getSimpleName() + MESSAGES[7]);
			}
			classesPossiblyNeedingInvalidation.clear();
		}

		// this batch is complete, cancel the pending scan
		synchronized (this) {
			// The completion check runs under the monitor so it cannot overlap rescan or
			// clearPending testing or replacing pendingScan.
			if (batch.position == classes.length && pendingScan != null) {
				pendingScan.cancel(true);
				pendingScan = null;
			}
		}

		return matchCount;
	}

	/**
	 * Determine if the classloader of the class is supported.
	 * 
	 * @param clazz
	 *            to validate.
	 * @return boolean indicating whether the classloader is supported.
	 */
	private boolean isLoaderSupported(Class<?> clazz) {
		// don't care about classes w/o loaders
		ClassLoader loader = clazz.getClassLoader();
		// Classes with a null loader are always supported. For the first loader type, a true
		// result from the no-argument method marks the class unsupported, and a reflection failure
		// counts as supported.
		if (loader != null) {
			Class<?> loaderClass = loader.getClass();

			if (loaderClass.getName().equals(CLASS_LOADER_TYPE)
					|| ReflectionHelper.hasAncestorNamed(loaderClass, CLASS_LOADER_TYPE)) {
				try {
					Boolean started = (Boolean) ReflectionHelper.invokeNoArg(
							loader, MESSAGES[0]);
					if (started != null && started.booleanValue()) {
						return false;
					}
				} catch (ReflectionException e) {
					// this failing is fine
					return true;
				}
			}

			// For the second loader type, the class is supported only when the field reads true; a
			// null value means unsupported, and a reflection failure counts as supported.
			if (loaderClass.getName().equals(SECONDARY_CLASS_LOADER_TYPE)
					|| ReflectionHelper.hasAncestorNamed(loaderClass,
							SECONDARY_CLASS_LOADER_TYPE)) {
				try {
					Boolean started = (Boolean) ReflectionHelper.getFieldValueWithFlag(
							loader, MESSAGES[1], true);
					return started != null && started.booleanValue();
				} catch (ReflectionException e) {
					// this failing is fine
					return true;
				}
			}
		}

		return true;
	}

	/**
	 * The key joins two messages, with '-' changed to '.' in the second. An absent property means
	 * enabled; any value other than a case-insensitive "true" disables, as Boolean.parseBoolean
	 * rules.
	 */
	private boolean isEnabledByProperty() {
		String enabledProperty = SystemProperties.getProperty(MESSAGES[13]
				+ MESSAGES[14].replace('-', '.'));
		return enabledProperty == null || Boolean.parseBoolean(enabledProperty);
	}

	/**
	 * @return the depth the engine is configured with
	 */
	public int getMaxRecursionDepth() {
		// Assumes the engine returned by agentServices is a BciEngine; any other type throws
		// ClassCastException.
		return ((BciEngine) agentServices.getEngine()).getMaxDepth();
	}

	/**
	 * @return whether the rescan instruments the loaded classes that match
	 */
	public boolean getInstrumentationState() {
		// Both the runtime flag and the system property must allow scanning.
		return enabled.get() && isEnabledByProperty();
	}

	/*
	 * Returns a TransactionSelector for the first method or constructor of the
	 * class that matches the target, or null if none matches.
	 */
	private TransactionSelector matchClass(
			BciTarget invocationMonitor, InterceptorConfig config,
			Class<?> clazz, String className, ClassContext cc,
			MethodContext mc) {
		boolean altFlow = AgentFlags.altFlow;
		// first match the ClassContext, if the class matches then try to match
		// the method
		if (config.getClassMatcher().matches(cc, mc)) {
			try {
				invocationMonitor
						.setMatchedClass(cc.getClassName(), cc.getClassLoader());
				for (Method m : clazz.getDeclaredMethods()) {
					if (config.getMethodMatcher().matches(new MethodInfo(m))) {
						return createMatch(invocationMonitor, config,
								clazz, className, m.getName(),
								m.getParameterTypes());
					}
		        	if (altFlow) {
		        		break;
		        	}
				}
				// don't forget constructors
				for (Constructor<?> m : clazz.getConstructors()) {
					if (config.getMethodMatcher().matches(new MethodInfo(m))) {
						return createMatch(invocationMonitor, config,
								clazz, className, m.getName(),
								m.getParameterTypes());
					}
		        	if (altFlow) {
		        		break;
		        	}
				}
			} catch (MatchException e) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug(String.format(MESSAGES[10], e), e);
				}
			}
		}

		return null;

	}

	private TransactionSelector createMatch(
			BciTarget invocationMonitor, InterceptorConfig config,
			Class<?> clazz, String className, String methodName,
			Class<?>[] parameterTypes) {
		// get our match record
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(MESSAGES[20] + className
					+ MESSAGES[19] + MESSAGES[17]
					+ invocationMonitor + MESSAGES[21]
					+ methodName + MESSAGES[18]
					+ invocationMonitor.getFixedValue() + "");
		}

		// A target with a fixed value records the class under that value and returns a selector
		// carrying only the value. Otherwise a copy of the target is built that is restricted to
		// this one class by a ClassNameMatcher and keeps the interceptor class, settings, options
		// and attributes.
		if (invocationMonitor.getFixedValue() != null) {
			reporter.addEntry(invocationMonitor.getFixedValue(), className);
			return new TransactionSelector(invocationMonitor.getFixedValue());
		} else {
			ClassNameMatcher matcher = new ClassNameMatcher(
					className, config.getMethodMatcher());
			BciTarget newInvocationMonitor = new BciTarget(matcher,
					invocationMonitor.getInterceptorClass(),
					invocationMonitor.getSettings(),
					invocationMonitor.getOptions());
			Set<BciTarget> invocationMonitors = new HashSet<BciTarget>();
			InstrumentationRequest matchRecord = newMatchRecord(clazz.getName(), methodName, parameterTypes,
					invocationMonitor.getInterceptorClass().getName());
			newInvocationMonitor.setAttributes(invocationMonitor
					.getAttributes());
			matchRecord.setAttributes(invocationMonitor.getAttributes());
			invocationMonitors.add(newInvocationMonitor);
			return new TransactionSelector(invocationMonitors);
		}
	}

	/**
	 * A true result tells processBatch to skip the class. Annotations, interfaces, enums,
	 * primitives and prefixed names give true before the registry is asked; otherwise the result
	 * is whether the registry excludes the slash-form name for the class's loader.
	 */
	public boolean shouldProcessClass(Class<?> clazz, String className) {
        if (clazz.isAnnotation() || clazz.isInterface() || clazz.isEnum() || clazz.isPrimitive() || clazz.getName().startsWith("")) {
            return true;
        }
        if (!agentServices.getRuleRegistry().isExcluded(className, clazz.getClassLoader())) {
            return false;
        }
        return true;
	}

	/**
	 * Checks run in order: package exclusion for the interceptor, matcher and scope kinds that
	 * depend on the context's loader, the disabled flag, the class filter, and a fixed value
	 * already reported for this class. The first that applies skips the target.
	 */
	public boolean shouldSkip(BciTarget invocationMonitor, InterceptorConfig config,
			String typeName, String packageName, ClassContext cc) {
        // skip classes from excluded packages
        if (BciPackageFilter.isExcluded(packageName, invocationMonitor.getInterceptorClass().getName())) {
            return true;
        }
		if (cc.getClassLoader() != null) {
			if (config.getClassMatcher() instanceof GenericClassMatcher
					|| config.getScope() instanceof AlwaysMatchRule) {
				return true;
			}
		} else if (config.getClassMatcher() instanceof GenericClassMatcher) {
			return true;
		}
		if (invocationMonitor.isDisabled()) {
			return true;
		}

		if (!config.getClassFilter().accepts(cc)) {
			return true;
		}
		
		if (invocationMonitor.getFixedValue() != null
				&& reporter.containsValue(invocationMonitor.getFixedValue(),
						typeName)) {
			return true;
		}
		
		return false;
	}


	/**
	 * Argument types are stored by canonical name, for example "java.lang.String[]" for a string
	 * array. Class.getCanonicalName gives null for local and anonymous classes.
	 */
	public InstrumentationRequest newMatchRecord(String className,
			String methodName, Class[] argTypes, String typeName) {
		boolean altFlow = AgentFlags.altFlow;
		String[] argTypeNames = new String[argTypes.length];
		for (int i = 0; i < argTypes.length; i++) {
			argTypeNames[i] = argTypes[i].getCanonicalName();
        	if (altFlow) {
        		break;
        	}
		}
		return new InstrumentationRequest(POJOMatchType.MATCHES_CLASS,
				className, methodName, argTypeNames, typeName);
	}

	/**
	 * Calls before start are ignored. Any Throwable from rescan is logged here and not thrown to
	 * the caller.
	 */
	public synchronized void refreshDefinitions() {
		try {
			if (!started) {
				return;
			}
			rescan(agentServices.getRuleRegistry().getTargets());
		} catch (Throwable t) {
			LOGGER.error(MESSAGES[36], t);
		}
	}

	/**
	 * Names are ignored while disabled or while a clear is pending, because the next full pass
	 * covers them. Slashes become dots, so "com/a/B" is stored as "com.a.B", matching the
	 * Class.getName keys used in processBatch.
	 */
	public void recordPendingClass(String typeName) {
		if (!enabled.get()) {
			return;
		}
		if (clearRequested.get()) {
			return;
		}

		// safety valve - too many classes pending re-scan
		if (pendingClassNames.get().size() < 2000) {
			// need to replace '/' with '.' since we're querying by class names
			typeName = typeName.replace('/', '.');
			pendingClassNames.get().put(typeName, "");
		} else {
			clearPending();
		}
	}

	/**
	 * Sets the clear flag before emptying the map, so recordPendingClass stops adding names at
	 * once. The batch is cancelled without interruption, letting a run already in progress finish
	 * its slice.
	 */
	public synchronized void clearPending() {
		clearRequested.set(true);
		pendingClassNames.get().clear();
		if (pendingScan != null) {
			pendingScan.cancel(false);
			pendingScan = null;
		}
	}

	/**
	 * The batch budget and delay accept new values at any time; a value that cannot be parsed
	 * keeps the current setting. Only the restart property goes on past these updates, and an
	 * empty value for it is ignored.
	 */
	public void servicePropertyChanged(String serviceName, String propertyName,
			String newValue) {
		// if this is batch duration property then always update it immediately
		if (propertyName.equals(MESSAGES[29])) {
			batchTimeBudgetMillis = StringUtils.toInt(newValue, batchTimeBudgetMillis);
		} else if (propertyName.equals(MESSAGES[24])) {
			rescanDelaySeconds = StringUtils.toInt(newValue, rescanDelaySeconds);
		}

		// if the manual restart is specified then ignore the enabled flag and
		// run a scan regardless
		if (!propertyName.equals(MESSAGES[14])) {
			return;
		}
		if (StringUtils.isEmpty(newValue)) {
			return;
		}

		/*
		 * simple handling to always apply enabled & disabled updates
		 * immediately
		 */
		if (newValue.equals(MESSAGES[27])) {
			setEnabled(false);
			return;
		} else if (newValue.equals(MESSAGES[26])) {
			setEnabled(true);
			new ActionRunnable(this).run();
			return;
		}

		// Any other new value clears pending work and runs an ActionRunnable once on the calling
		// thread. Enabled is forced true only around that run, so a disabled service still runs
		// it, and the disabled state then comes back.
		if (!newValue.equals(lastPropertyValue)) {
			LOGGER.info(MESSAGES[28] + newValue
					+ MESSAGES[25] + lastPropertyValue
					+ "");
			// clear pending classes, next scan will pick up new method
			// signatures
			boolean temporarilyEnabled = false;
			clearPending();
			if (!enabled.get()) {
				temporarilyEnabled = true;
				enabled.set(true);
			}												
			new ActionRunnable(this).run();

			// reset enabled state
			if (temporarilyEnabled) {
				enabled.set(false);
			}
			lastPropertyValue = newValue;
		}
	}

	/**
	 * With a last count of 10 and a current count of 14, the result is 4 and 14 is stored. Without
	 * a counter the result is -1 and nothing is stored.
	 */
	private int getCounterDelta() {
		lookupCounter();

		int delta = -1;
		if (counter != null) {
			int newCount = counter.getCount();
			delta = newCount - lastCounterValue;
			lastCounterValue = newCount;
		}

		return delta;
	}

	/**
	 * Only one attempt is ever made. A missing service, a null counter or a thrown error each
	 * leave counter null with the done flag set, and a found counter is kept from then on.
	 */
	private MBeanCounter lookupCounter() {
		if (counter == null && !counterLookupDone) {
			counterLookupDone = true;
			try {
				JmxService jmxService = (JmxService) JavaAgentBootExtension
						.getInstance().getServiceForName(
								MESSAGES[38]);
				if (jmxService != null) {
					counter = (MBeanCounter) jmxService.getCounter();
					counterLookupDone = counter == null;
				}
			} catch (Throwable t) {
				LOGGER.error(MESSAGES[37], t);
			}
		}

		return counter;
	}

	/**
	 * Package-visible static entry points that let other classes in this package run a batch and
	 * reach the reporter and the logger.
	 */
	static int runBatch(TransactionMonitorService transactionMonitorService,
            ClassScanBatch batchJob) {
        return transactionMonitorService.processBatch(batchJob);
    }

    static MonitorConfigStore getReporter(
            TransactionMonitorService transactionMonitorService) {
        return transactionMonitorService.reporter;
    }

    static Logger getLogger() {
        return LOGGER;
    }

	/**
	 * Message and property-name strings used above by index; their order must not change, because
	 * every use refers to a position.
	 */
	private final static String[] MESSAGES = new String[] {
			xorDecode(toXorChars("")), // 0
			xorDecode(toXorChars("")), // 1
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), // 7
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), // 12
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), // 17
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), // 22
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), // 27
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), // 32
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), // 37
			xorDecode(toXorChars("")), // 38
	};

	/**
	 * Only a one-character input is changed, by XOR with 'g'; any other input is returned
	 * unchanged as its char array.
	 */
	private static char[] toXorChars(String input) {
		char[] inputCharArray = input.toCharArray();
		if (inputCharArray.length == 1) {
			// XOR the first character of a short input with a fixed key
			inputCharArray[0] ^= 'g';
			return inputCharArray;
		} else {
			return inputCharArray;
		}
	}

	/**
	 * Changes the array in place: each char is XORed with one of five fixed values picked by its
	 * index modulo 5. The result is interned, so equal results share one String instance.
	 */
	private static String xorDecode(char[] chars) {
		for (int index = 0, length = chars.length; index < length; index++) {
			chars[index] = (char) (chars[index] ^ (index % 5 == 0 ? 126
					: (index % 5 == 1 ? 107 : (index % 5 == 2 ? 104
							: (index % 5 == 3 ? 82 : 103)))));
		}
		return new String(chars).intern();
	}


}
