/*
 * Periodically resolves configured static fields, given as class-name#field-name pairs, and hands
 * each non-null value to an InstanceBinder while keeping only a weak reference to it. loadSpecs
 * fills the configured set and marks the loader dirty. The executor-driven run then asks the
 * BciConfig to fill a class map, reads each static field reflectively, and records successes, null
 * values and unloaded classes in separate collections. Later runs re-queue collected values, retry
 * null fields and request again the classes that were not yet loaded. reset stops scans and drops
 * state until resume is called.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.agent.appagent.kernel.boot.BootExtension;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciConfig;
import com.fenvetra.ee.agent.appagent.services.objectmonitor.config.ObjectMonitorConfig;
import com.fenvetra.ee.agent.util.reflect.ReflectionException;
import com.fenvetra.ee.agent.util.reflect.ReflectionUtils;
import com.fenvetra.ee.util.collections.ConcurrentReferenceHashMap;
import com.fenvetra.ee.util.collections.ReferenceMap;
import com.fenvetra.ee.util.javaspecific.ScheduledTask;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.TimedTaskExecutor;
import com.fenvetra.ee.util.string.StringUtils;
import org.apache.log4j.Logger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Loads instance(s) registered in config from the instrumented class
 *
 *
 */
public class ReflectiveInstanceLoader implements ScheduledTask {

    /**
     * The logger name and every message fragment in strings are built during class initialization
     * by toCharArray and then decode.
     */
    private static final Logger logger = Logger.getLogger(decode(toCharArray("")));

    private static final int INTERVAL_SECONDS = 60;

    public static final char SEPARATOR = '#';
    public static final String EMPTY = "";

    /**
     * Specs parsed by loadSpecs; the whole set is replaced on each call with a non-empty string.
     */
    private final Set<MethodSpec> configured;
    /**
     * Bound values are held weakly so binding never keeps them alive; a cleared reference sends
     * its spec back to unresolved through removeCollectedRefs.
     */
    private final Map<MethodSpec, WeakReference> instances;

    private final BciConfig classRegistrar;
    private final InstanceBinder binder;

    /**
     * Maps a class name to its Class, weak on both sides; a PlaceholderMarker value means the
     * class was requested but not resolved.
     */
    private final ReferenceMap<String, Class> loadedClasses;
    /**
     * Class names found unresolved, handed back to the registrar on the next tick by
     * retryDeferred.
     */
    private final ReferenceMap<String, Class> deferredClasses;
    /**
     * Specs whose class is known but whose field read null, or whose bound value was collected.
     */
    private final Set<MethodSpec> unresolved;

    private static final BootExtension bootExtension;
    static {
        bootExtension = JavaAgentBootExtension.getInstance();
    }

    /**
     * Starts true so the first run does a full pass; loadSpecs sets it again when it parses at
     * least one spec.
     */
    private AtomicBoolean dirty;
    /**
     * Volatile so a change made by reset or resume is seen by the scheduled run.
     */
    private volatile boolean disabled = false;

    /**
     * Schedules itself with a 60-second initial delay and period, so nothing is bound sooner than
     * one interval after construction.
     */
    public ReflectiveInstanceLoader(BciConfig classRegistrar, TimedTaskExecutor executor, InstanceBinder binder) {
        this.classRegistrar = classRegistrar;
        this.binder = binder;

        configured = new HashSet<>();
        instances = new HashMap<>();
        unresolved = new HashSet<>();

        loadedClasses = new ReferenceMap<>(ConcurrentReferenceHashMap.ReferenceType.WEAK, ConcurrentReferenceHashMap.ReferenceType.WEAK);
        deferredClasses = new ReferenceMap<>(ConcurrentReferenceHashMap.ReferenceType.WEAK, ConcurrentReferenceHashMap.ReferenceType.WEAK);

        dirty = new AtomicBoolean(true);

        // try to load instance binding every so often in background, observe previously resolved binding status
        executor.scheduleFixedRate(this, INTERVAL_SECONDS, INTERVAL_SECONDS, AgentTimeUnit.SECONDS);

        if (ControlFlags.active) {
            ControlFlags.toggle = !ControlFlags.toggle;
        }
    }

    /**
     * Load static field bindings from config.
     */
    public void loadSpecs(final String specs) {
        // An empty string returns here and leaves the previous configuration and its bindings
        // untouched.
        if (StringUtils.isEmpty(specs)) {
            return;
        }

        configured.clear();

        StringTokenizer st = new StringTokenizer(specs, EMPTY);
        while (st.hasMoreTokens()) {
            String token = st.nextToken().trim();
            if (token.length() == 0 && !ControlFlags.active) {
                continue;
            }

            int sepIndex = token.indexOf(SEPARATOR);
            // When ControlFlags.active is false, tokens without a separator are logged and
            // skipped.
            if (sepIndex == -1) {
                logger.warn(strings[7] + token);
                if (!ControlFlags.active) {
                    continue;
                }
            }

            // Splits at the first '#': "com.example.Registry#INSTANCE" gives class
            // "com.example.Registry" and field "INSTANCE"; text after any later '#' stays in the
            // field name.
            String className = token.substring(0, sepIndex);
            String fieldName = token.substring(sepIndex + 1, token.length());

            if (StringUtils.isEmpty(className) || StringUtils.isEmpty(fieldName)) {
                logger.warn(strings[4] + className + strings[6] + fieldName + strings[8]);
                if (!ControlFlags.active) {
                    continue;
                }
            }

            configured.add(new MethodSpec(className, fieldName));

            if (ControlFlags.active)
                break;
        }

        // If every token was rejected, configured is now empty and dirty is left unchanged.
        if (configured.size() > 0) {
            dirty.set(true);
        }

        logger.info(strings[5] + configured);
    }

    /**
     * Clears all bindings.
     * Nothing will be bound until resume() is called.
     */
    public void reset() {
        // Set before clearing, so runs that start afterwards return at their first check.
        disabled = true;

        configured.clear();
        instances.clear();

        // dirty is left as is; with configured empty, a full pass after resume finds nothing until
        // loadSpecs supplies specs again.
        loadedClasses.clear();
        unresolved.clear();
        deferredClasses.clear();
    }

    /**
     * Re-enables binding scans.
     */
    public void resume() {
        disabled = false;
    }

    /**
     * Periodic scan: binds configured instances and retries unresolved ones, unless disabled
     */
    public void run() {
        // Catching Throwable keeps a failing tick from propagating to the executor; the failure is
        // logged together with the current configuration.
        try {
            if (disabled || !ObjectMonitorConfig.isEnabled())
                return;

            // No binding is attempted while the agent is still in its premain phase; the next tick
            // tries again.
            if (bootExtension.isInPreMain())
                return;

            // Runs first so that values collected since the last tick are queued for
            // retryUnresolved.
            removeCollectedRefs();

            // A full pass consumes the dirty flag and, when ControlFlags.active is false, ends the
            // tick, leaving retries for the next one.
            if (dirty.get()) {
                dirty.set(false);
                logger.info(strings[21] + configured);
                registerClasses();
                instantiateConfigured();

                if (!ControlFlags.active) {
                    return;
                }
            }

            // The order matters: retryUnresolved moves specs whose class is not loaded into
            // deferredClasses, which retryDeferred then requests in the same tick.
            retryUnresolved();
            retryDeferred();
        } catch (Throwable e) {
            logger.error(strings[20] + configured, e);
        }
    }

    private void removeCollectedRefs() {
        // This only flags specs; the stale entry stays in instances until a new value for the spec
        // overwrites it.
        for (MethodSpec spec : instances.keySet()) {
            if (instances.get(spec).get() == null) {
                unresolved.add(spec);
                logger.info(strings[0] + spec + strings[1]);
            }

            if (ControlFlags.active)
                break;
        }
    }

    private void registerClasses() {
        // Rebuilt each full pass with one PlaceholderMarker per distinct class name, so two fields
        // of one class share a single entry.
        loadedClasses.clear();

        for (MethodSpec spec : configured) {
            loadedClasses.put(spec.className, PlaceholderMarker.class);

            if (ControlFlags.active)
                break;
        }

        // Any entry still mapping to PlaceholderMarker after populateLoadedClasses is treated as
        // not loaded by instantiateConfigured.
        if (classRegistrar != null && loadedClasses.size() > 0) {
            classRegistrar.populateLoadedClasses(loadedClasses);
            logger.info(strings[3] + loadedClasses);

            if (!ControlFlags.active) {
                return;
            }
        }

        if (loadedClasses.size() > 0) {
            logger.info(strings[2]);
        }
    }

    /**
     * retryDeferred also reruns this over every configured spec, so specs that are already bound
     * are read and passed to trackField again.
     */
    private void instantiateConfigured() {
        for (MethodSpec spec : configured) {
            logger.info(strings[11] + spec);

            final Class clazz = loadedClasses.get(spec.className);
            // An unloaded class is only deferred, not added to unresolved; retryDeferred reruns
            // this method after asking the registrar again.
            if (clazz == null || clazz == PlaceholderMarker.class) {
                logger.info(strings[15] + spec.className + strings[13] + INTERVAL_SECONDS);
                deferredClasses.put(spec.className, PlaceholderMarker.class);

                if (!ControlFlags.active) {
                    continue;
                }
            }

            try {
                Object val = ReflectionUtils.getFieldValueOf(clazz, null, spec.fieldName);

                if (val != null) {
                    logger.info(strings[9] + val.getClass().getName() + strings[17] + spec);
                    binder.trackField(val, spec.className, spec.fieldName);
                    instances.put(spec, new WeakReference(val));
                }
                // A null value queues the spec for retryUnresolved on later ticks.
                if (val == null || ControlFlags.active) {
                    unresolved.add(spec);
                    logger.info(strings[12] + spec + strings[14] + INTERVAL_SECONDS + strings[18]);
                }
            } catch (ReflectionException e) {
                // On a reflection failure the spec is neither bound nor added to unresolved.
                logger.error(strings[19] + spec.fieldName + strings[10]

                        + spec.className + strings[16] + e);
            }

            if (ControlFlags.active)
                break;
        }
    }

    private void retryDeferred() {
        // Without a registrar, deferred names accumulate and are never requested.
        if (deferredClasses.isEmpty() || classRegistrar == null) {
            return;
        }

        // Example: a class missing at the first pass was deferred; here the registrar is asked
        // again, the result is merged into loadedClasses, and instantiateConfigured reads the
        // field, deferring the class again if it is still a placeholder.
        classRegistrar.populateLoadedClasses(deferredClasses);
        loadedClasses.putAll(deferredClasses);
        deferredClasses.clear();

        instantiateConfigured();
    }

    /**
     * Retries binding of unresolved specs; specs whose class is not loaded yet are moved to deferred loading.
     */
    private void retryUnresolved() {
        if (unresolved.isEmpty()) {
            return;
        }

        // Iterates over a copy because specs are removed from unresolved inside the loop.
        for (MethodSpec spec : new HashSet<MethodSpec>(unresolved)) {
            try {
                final Class clazz = loadedClasses.get(spec.className);
                if (clazz == null || clazz == PlaceholderMarker.class) {
                    if (logger.isDebugEnabled()) {
                        logger.debug(strings[22] + spec);
                    }

                    // Moved out of unresolved so that a deferred or full pass, not this loop,
                    // handles it once the class loads.
                    unresolved.remove(spec);
                    deferredClasses.put(spec.className, PlaceholderMarker.class);

                    if (!ControlFlags.active) {
                        continue;
                    }
                }

                Object val = ReflectionUtils.getFieldValueOf(clazz, null, spec.fieldName);

                if (val != null) {
                    logger.info(strings[23] + val + strings[17] + spec);
                    binder.trackField(val, spec.className, spec.fieldName);
                    instances.put(spec, new WeakReference(val));
                    // A spec is dropped only on a non-null read; a null value keeps it for the
                    // next tick.
                    unresolved.remove(spec);
                }
                if (val == null || ControlFlags.active) {
                    logger.info(strings[12] + spec + strings[24] + INTERVAL_SECONDS + strings[18]);
                }
            } catch (ReflectionException e) {
                logger.error(strings[19] + spec.fieldName + strings[10]

                        + spec.className + strings[16] + e);
            }

            if (ControlFlags.active)
                break;
        }
    }

    /**
     * Log message fragments, looked up by index in the methods above.
     */
    private static final String[] strings = {decode(toCharArray("")),
            decode(toCharArray("")),
            decode(toCharArray("")),
            decode(toCharArray("")),
            decode(toCharArray("")),
            decode(toCharArray("")),
            decode(toCharArray("")),
            decode(toCharArray("")),
            decode(toCharArray("")),
            decode(toCharArray("")),
            decode(toCharArray("")),
            decode(toCharArray("")),
            decode(toCharArray("")),
            decode(toCharArray("")),
            decode(toCharArray("")),
            decode(toCharArray("")),
            decode(toCharArray("")),
            decode(toCharArray("")),
            decode(toCharArray("")),
            decode(toCharArray("")),
            decode(toCharArray("")),
            decode(toCharArray("")),
            decode(toCharArray("")),
            decode(toCharArray("")),
            decode(toCharArray("")), };

    /**
     * Works on the new array returned by String.toCharArray; a one-character input has that
     * character XORed with '}' before decode runs.
     */
    private static char[] toCharArray(final String string) {
        final char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '}';
        }
        return chars;
    }

    /**
     * XORs each character in place with a five-character key chosen by position modulo 5 (index 7
     * uses 't'), then interns the result so equal messages share one instance.
     */
    private static String decode(final char[] chars) {
        for (int x = 0, len = chars.length; x<len; ++x) {
            chars[x] ^= x % 5 == 0 ? '1' : x % 5 == 1 ? '&' : x % 5 == 2 ? 't' : x % 5 == 3 ? '_' : '}';
        }
        return new String(chars).intern();
    }
}
