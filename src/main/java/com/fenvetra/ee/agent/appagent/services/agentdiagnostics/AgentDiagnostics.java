/*
 * Tracks a bounded set of individual objects, classes and fields reported through instrumentation,
 * labelling each and handing them to a collector that reports on their memory use. The constructor
 * wires up the reporters, memory monitor and config listener, and schedules a 60-second task that
 * resets the shared pending count from the map sizes. start() must then run to schedule the
 * collector and load the object, class and name settings. After that, servicePropertyChanged
 * reapplies any changed setting while the agent runs. Three identity-compared maps hold the
 * tracked items, and one counter caps their combined size at 25 entries.
 */
package com.fenvetra.ee.agent.appagent.services.agentdiagnostics;

import com.fenvetra.ee.agent.appagent.kernel.spi.AgentService;
import com.fenvetra.ee.agent.appagent.kernel.spi.ServiceKernel;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciConfig;
import com.fenvetra.ee.agent.util.AgentFlags;
import com.fenvetra.ee.agent.util.ClassReporter;
import com.fenvetra.ee.agent.util.InstanceBinder;
import com.fenvetra.ee.agent.util.LoggerAdapter;
import com.fenvetra.ee.agent.util.ObjectReporter;
import com.fenvetra.ee.agent.util.ReflectiveInstanceLoader;
import com.fenvetra.ee.util.collections.ConcurrentReferenceHashMap;
import com.fenvetra.ee.util.collections.ReferenceMap;
import com.fenvetra.util.memory.MemoryCalculatorFactory;
import com.fenvetra.util.memory.MemoryCalculatorHolder;
import com.fenvetra.util.memory.MemoryMonitor;
import com.fenvetra.util.memory.MemoryReportListener;
import com.fenvetra.util.memory.MemoryReportWriter;
import com.fenvetra.util.memory.MemorySummaryListener;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.TaskHandle;
import com.fenvetra.ee.util.string.StringUtils;
import org.apache.log4j.Logger;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicInteger;

public class AgentDiagnostics implements AgentService, InstanceBinder {

    private static final Logger logger;

    /**
     * Cap on the combined size of all three tracking maps, checked against pendingCount before
     * every insert rather than per map.
     */
    private static final int MAX_TRACKED = 25;
    /**
     * Report limit used when the property is missing or cannot be parsed as an integer.
     */
    private static final int DEFAULT_LIMIT = 10;
    /**
     * Running total of entries across trackedObjects, filteredObjects and fieldLabels. Every clear
     * subtracts the cleared map's size, and SizeTrackingTask periodically resets it to the true
     * sum.
     */
    private static AtomicInteger pendingCount = new AtomicInteger(0);

    /**
     * Keys compare by identity, so two equal but distinct objects are tracked separately. Each
     * value is the decorated simple class name.
     */
    private static Map<Object, String> trackedObjects = new ReferenceMap<Object, String>(ConcurrentReferenceHashMap.Option.IDENTITY_COMPARISONS);
    private static Map<Object, String> filteredObjects = new ReferenceMap<Object, String>(ConcurrentReferenceHashMap.Option.IDENTITY_COMPARISONS);
    private Map<Object, String> fieldLabels = new ReferenceMap<Object, String>(ConcurrentReferenceHashMap.Option.IDENTITY_COMPARISONS);
    /**
     * Replaced wholesale rather than mutated, so readers in trackFilteredObject always see a
     * complete set. An empty set means every class is accepted.
     */
    private static volatile Set<String> includedClasses = new HashSet<String>();
    /**
     * Shared by reference with DiagnosticsCollector, which is why loadConfiguredNames refills it
     * in place instead of assigning a new set.
     */
    private static Set<String> configuredNames = new HashSet<String>();
    private ServiceKernel kernel;
    private Map<String, String> properties;
    private ObjectReporter objectReporter;
    private ClassReporter classReporter;
    private ReflectiveInstanceLoader fieldReporter;
    private DiagnosticsCollector collectorTask;
    private PoolStatsCollector sampleTask;
    private volatile boolean samplingEnabled;
    private TaskHandle sampleHandle;
    private MemoryCalculatorHolder memoryCalculator;
    private MemoryMonitor memoryMonitor;

    /**
     * memoryMonitor has to be assigned before applyPrimaryLimit and applySecondaryLimit run,
     * because both push their limit into it.
     */
    public AgentDiagnostics(ServiceKernel kernel, Map<String, String> props) {
        boolean flag = AgentFlags.enabled;
        this.samplingEnabled = PoolStatsCollector.enabled;
        this.kernel = kernel;
        this.properties = props;
        BciConfig cfg = (BciConfig) kernel.getComponent(BciConfig.class);
        this.objectReporter = new ObjectReporter(cfg, ObjectTrackingInterceptor.class);
        this.classReporter = new ClassReporter(cfg, FilteredObjectInterceptor.class);
        this.fieldReporter = new ReflectiveInstanceLoader(cfg, kernel.getTimedTaskExecutor(), this);
        // Field specs load here at construction, while object and class specs only load in
        // start().
        this.fieldReporter.loadSpecs(props.get(stringTable[8]));
        LoggerAdapter machineLogger = new LoggerAdapter(Logger.getLogger(stringTable[17]));
        MemoryReportWriter reporter = new MemoryReportWriter(machineLogger, kernel.getAgentContext().getLogsDir());

        memoryCalculator = new MemoryCalculatorHolder(kernel.getInstrumentation(), machineLogger, MemoryCalculatorFactory.CalculatorType.ADVANCED);
        memoryMonitor = memoryCalculator.getMonitor();
        DiagnosticsState.setStopped(Boolean.parseBoolean(props.get(stringTable[6])));
        DiagnosticsState.setCalculatorType(props.get(stringTable[9]));
        applyPrimaryLimit(props.get(stringTable[12]));
        applySecondaryLimit(props.get(stringTable[13]));
        memoryMonitor.addListener((MemoryReportListener) reporter);
        memoryMonitor.addListener((MemorySummaryListener) reporter);
        // The collector receives the same map and set instances, so later clears and refills here
        // are visible to it without re-creating it.
        collectorTask = new DiagnosticsCollector(kernel, trackedObjects, filteredObjects, fieldLabels, configuredNames, memoryCalculator);
        sampleTask = new PoolStatsCollector();
        loadIncludedClasses(props.get(stringTable[18]));
        // Only these properties trigger servicePropertyChanged. A new property must be added here
        // as well as to the dispatch there.
        String[] interested = {stringTable[6], stringTable[16], stringTable[12], stringTable[13], stringTable[10], stringTable[8], stringTable[18], stringTable[19], stringTable[11], stringTable[14], stringTable[5], stringTable[9], stringTable[7]};
        kernel.getAgentContext().getConfigManager().registerConfigPropertyChangeListener(stringTable[15], interested, this);
        // First run is after 60 seconds, then every 60 seconds, correcting any drift in
        // pendingCount.
        kernel.getTimedTaskExecutor().scheduleFixedRate(new SizeTrackingTask(this), 60L, 60L, AgentTimeUnit.SECONDS);
        if (flag) {
            AgentFlags.toggled = !AgentFlags.toggled;
        }
    }

    /**
     * Order matters: the collector is scheduled first, then class specs, object specs and
     * configured names are loaded from the startup properties.
     */
    public void start() {
        scheduleCollector();
        flushClasses(this.properties.get(stringTable[10]));
        flushObjects(this.properties.get(stringTable[19]));
        loadConfiguredNames(this.properties.get(stringTable[14]));
        logger.info(stringTable[20] + DiagnosticsState.isStopped() + stringTable[21] + DiagnosticsState.getReportLimit() + "");
    }

    /**
     * The new set is filled completely before being swapped in. Filtered objects captured under
     * the old filter are then dropped, and their count is subtracted first so pendingCount stays
     * consistent.
     */
    private void loadIncludedClasses(String config) {
        boolean flag = AgentFlags.enabled;
        Set<String> incl = new HashSet<String>();
        if (!StringUtils.isEmpty(config)) {
            StringTokenizer tokens = new StringTokenizer(config, "");
            while (tokens.hasMoreTokens()) {
                String clazz = tokens.nextToken().trim();
                if (!StringUtils.isEmpty(clazz)) {
                    incl.add(clazz);
                }
                // When AgentFlags.enabled is set, the loop stops after the first token.
                if (flag) {
                    break;
                }
            }
        }
        AgentDiagnostics.includedClasses = incl;
        pendingCount.getAndAdd(-1 * AgentDiagnostics.filteredObjects.size());
        AgentDiagnostics.filteredObjects.clear();
        logger.info(stringTable[31] + AgentDiagnostics.includedClasses + stringTable[32]);
    }

    /**
     * Each name gets the same prefix and suffix that decorate gives to map labels, so configured
     * names and labels can be compared directly.
     */
    private void loadConfiguredNames(String config) {
        boolean flag = AgentFlags.enabled;
        Set<String> names = new HashSet<String>();
        if (!StringUtils.isEmpty(config)) {
            StringTokenizer tokens = new StringTokenizer(config, "");
            while (tokens.hasMoreTokens()) {
                String name = tokens.nextToken().trim();
                if (!StringUtils.isEmpty(name)) {
                    names.add(decorate(name));
                }
                if (flag) {
                    break;
                }
            }
        }
        AgentDiagnostics.configuredNames.clear();
        AgentDiagnostics.configuredNames.addAll(names);
        logger.info(stringTable[0] + AgentDiagnostics.configuredNames);
    }

    private void applyPrimaryLimit(String limit) {
        // Falls back to 500000 when the value is missing or not an integer. The same value goes to
        // both DiagnosticsState and the monitor so they agree.
        int defaultLimit = StringUtils.toInt(limit, 500000);
        DiagnosticsState.setPrimaryLimit(defaultLimit);
        memoryMonitor.setPrimaryLimit(defaultLimit);
    }

    private void applySecondaryLimit(String limit) {
        int defaultLimit = StringUtils.toInt(limit, 500000);
        DiagnosticsState.setSecondaryLimit(defaultLimit);
        memoryMonitor.setSecondaryLimit(defaultLimit);
    }

    /**
     * Drops all tracked objects and subtracts their count before loading the new specs, so freed
     * slots under the cap of 25 are available to the new specs. Any exception is logged and
     * swallowed so the config listener keeps working.
     */
    private void flushObjects(String config) {
        try {
            logger.info(stringTable[29] + config + "");
            if (trackedObjects.size() > 0) {
                logger.info(stringTable[30] + trackedObjects);
                pendingCount.getAndAdd(-1 * trackedObjects.size());
                trackedObjects.clear();
            }
            objectReporter.loadSpecs(config);
        } catch (Exception e) {
            logger.warn(stringTable[1], e);
        }
    }

    /**
     * Adds an object only if it is not already present and fewer than 25 entries are pending. For
     * example, with pendingCount at 24 the object is added and the count becomes 25, and the next
     * new object is ignored.
     */
    public static void trackObject(Object obj) {
        if ((trackedObjects.get(obj) == null) && (pendingCount.get() < MAX_TRACKED)) {
            logger.info(stringTable[28] + obj.getClass().getName() + "" + System.identityHashCode(obj) + "");
            trackedObjects.put(obj, AgentDiagnostics.decorate(obj.getClass().getSimpleName()));
            pendingCount.incrementAndGet();
        }
    }

    /**
     * Unlike flushObjects, the new class specs load first and the filtered objects are cleared
     * afterwards.
     */
    private void flushClasses(String config) {
        try {
            logger.info(stringTable[3] + config + "");
            classReporter.loadSpecs(config);
            logger.info(stringTable[2] + AgentDiagnostics.filteredObjects);
            pendingCount.getAndAdd(-1 * AgentDiagnostics.filteredObjects.size());
            AgentDiagnostics.filteredObjects.clear();
        } catch (Exception e) {
            logger.warn(stringTable[1], e);
        }
    }

    /**
     * Matching uses the fully qualified name from getName, not the simple name. With
     * includedClasses {"java.util.HashMap"}, a HashMap instance passes, but a LinkedHashMap
     * instance does not, because its getName differs.
     */
    public static void trackFilteredObject(Object obj) {
        Class<? extends Object> clazz = obj.getClass();
        if ((AgentDiagnostics.filteredObjects.get(obj) == null) && (AgentDiagnostics.includedClasses.size() == 0 || AgentDiagnostics.includedClasses.contains(clazz.getName()))) {
            if (pendingCount.get() < MAX_TRACKED) {
                logger.info(stringTable[33] + clazz.getName() + "" + System.identityHashCode(obj) + "");
                AgentDiagnostics.filteredObjects.put(obj, AgentDiagnostics.decorate(clazz.getSimpleName()));
                pendingCount.incrementAndGet();
            }
        }
    }

    /**
     * Only the per-instance fieldLabels map is cleared here, and its size is subtracted from the
     * shared counter before the field specs reload.
     */
    private void flushFields(String config) {
        try {
            logger.info(stringTable[26] + config);
            logger.info(stringTable[25] + AgentDiagnostics.filteredObjects);
            pendingCount.getAndAdd(-1 * this.fieldLabels.size());
            this.fieldLabels.clear();
            this.fieldReporter.loadSpecs(config);
        } catch (Exception e) {
            logger.info(stringTable[27], e);
        }
    }


    /**
     * The label is the class name after its last period, plus "." and the field name. For
     * "com.x.Cache" and "entries" this gives decorate("Cache.entries"). With no period,
     * lastIndexOf returns -1, so the whole class name is kept.
     */
    public void trackField(Object obj, String className, String fieldName) {
        if (this.fieldLabels.get(obj) == null && pendingCount.get() < MAX_TRACKED) {
            logger.info(stringTable[4] + className + "" + fieldName + "" + System.identityHashCode(obj) + "");
            StringBuilder sb = new StringBuilder();
            int lastPeriod = className.lastIndexOf('.');
            sb.append(className.substring(lastPeriod + 1, className.length())).append('.').append(fieldName);
            this.fieldLabels.put(obj, decorate(sb.toString()));
            pendingCount.incrementAndGet();
        }

    }

    /**
     * Wraps a name in the static prefix and suffix. Both are set in the static initializer before
     * any call can reach this method.
     */
    private static String decorate(String name) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(name).append(suffix);
        return sb.toString();
    }

    private void scheduleCollector() {
        // The report limit is taken from the properties, falling back to DEFAULT_LIMIT (10). The
        // collector's first run is after 60 seconds, then every 60 seconds.
        DiagnosticsState.setReportLimit(StringUtils.toInt(this.properties.get(stringTable[16]), DEFAULT_LIMIT));
        kernel.getTimedTaskExecutor().schedule(collectorTask, 60L, 60L, AgentTimeUnit.SECONDS);
    }

    /**
     * Any earlier schedule is cancelled without interrupting a running sample, so at most one
     * sampling schedule stays registered. PoolStatsCollector.intervalSeconds serves as both the
     * initial delay and the period.
     */
    private void scheduleSampling() {
        if (this.sampleHandle != null) {
            this.sampleHandle.cancel(false);
        }
        this.sampleHandle = kernel.getTimedTaskExecutor().schedule(this.sampleTask, PoolStatsCollector.intervalSeconds, PoolStatsCollector.intervalSeconds, AgentTimeUnit.SECONDS);
    }

    /**
     * An empty value is ignored. Otherwise the trimmed value must exactly match an enum constant
     * name. An unknown name logs a warning and leaves both the stored type and the calculator
     * unchanged.
     */
    private void applyMemoryCalculator(String type) {
        if (!StringUtils.isEmpty(type)) {
            try {
                MemoryCalculatorFactory.CalculatorType calculatorType = MemoryCalculatorFactory.CalculatorType.valueOf(type.trim());
                DiagnosticsState.setCalculatorType(type);
                memoryCalculator.setCalculatorType(calculatorType);
            } catch (IllegalArgumentException e) {
                logger.warn(e.getMessage());
                return;
            }
        }
    }

    /**
     * Matches the property against each known name in turn. Unless AgentFlags.enabled is set, it
     * returns after the first matching branch.
     */
    public void servicePropertyChanged(String name, String property, String value) {
        boolean flag = AgentFlags.enabled;
        logger.info(stringTable[23] + name + stringTable[24] + property + stringTable[22] + value);
        if (property.equals(stringTable[6])) {
            DiagnosticsState.setStopped(Boolean.parseBoolean(value));
            if (!flag) {
                return;
            }
        }
        if (property.equals(stringTable[16])) {
            DiagnosticsState.setReportLimit(StringUtils.toInt(value, DEFAULT_LIMIT));
            if (!flag) {
                return;
            }
        }
        if (property.equals(stringTable[19])) {
            flushObjects(value);
            if (!flag) {
                return;
            }
        }
        if (property.equals(stringTable[10])) {
            flushClasses(value);
            if (!flag) {
                return;
            }
        }
        if (property.equals(stringTable[8])) {
            flushFields(value);
            if (!flag) {
                return;
            }
        }
        if (property.equals(stringTable[12])) {
            applyPrimaryLimit(value);
            if (!flag) {
                return;
            }
        }
        if (property.equals(stringTable[18])) {
            loadIncludedClasses(value);
            if (!flag) {
                return;
            }
        }
        if (property.equals(stringTable[9])) {
            applyMemoryCalculator(value);
            if (!flag) {
                return;
            }
        }
        if (property.equals(stringTable[13])) {
            applySecondaryLimit(value);
            if (!flag) {
                return;
            }
        }
        if (property.equals(stringTable[14])) {
            loadConfiguredNames(value);
            if (!flag) {
                return;
            }
        }
        if (property.equals(stringTable[11])) {
            DiagnosticsState.setPrimaryEnabled(Boolean.parseBoolean(value));
            memoryMonitor.enablePrimary(Boolean.parseBoolean(value));
            if (!flag) {
                return;
            }
        }
        if (property.equals(stringTable[5])) {
            DiagnosticsState.setSecondaryEnabled(Boolean.parseBoolean(value));
            memoryMonitor.enableSecondary(Boolean.parseBoolean(value));
            if (!flag) {
                return;
            }
        }
        if (property.equals(stringTable[7])) {
            // If the value cannot be read as a boolean, the default from
            // PoolStatsCollector.enabled is used. A true value reschedules sampling; otherwise any
            // existing schedule is cancelled.
            this.samplingEnabled = StringUtils.toBoolean(value, PoolStatsCollector.enabled);
            if (this.samplingEnabled) {
                scheduleSampling();
                if (!flag) {
                    return;
                }
            }
            if (sampleHandle != null) {
                sampleHandle.cancel(false);
            }
        }
    }

    /**
     * Package-level accessors let tasks in this package, such as SizeTrackingTask, read the live
     * maps and counter.
     */
    static Map getTrackedObjects() {
        return trackedObjects;
    }

    static Map getFilteredObjects() {
        return filteredObjects;
    }

    static Map getFieldLabels(AgentDiagnostics diagnostics) {
        return diagnostics.fieldLabels;
    }

    static AtomicInteger getPendingCount() {
        return pendingCount;
    }


    private final static String prefix;
    private final static String suffix;
    /**
     * Property names and log text, fetched by fixed index. The indexes used in the interested
     * array and in servicePropertyChanged must refer to the same entries.
     */
    private final static String[] stringTable;

    static {
        // Runs after the static map and counter initializers above, and assigns prefix, suffix,
        // stringTable and logger before any method can use them.
        String[] sg = new String[34];
        prefix = decryptToString(toCharBuffer(""));
        suffix = decryptToString(toCharBuffer(""));
        sg[0] = decryptToString(toCharBuffer(""));
        sg[1] = decryptToString(toCharBuffer(""));
        sg[2] = decryptToString(toCharBuffer(""));
        sg[3] = decryptToString(toCharBuffer(""));
        sg[4] = decryptToString(toCharBuffer(""));
        sg[5] = decryptToString(toCharBuffer(""));
        sg[6] = decryptToString(toCharBuffer(""));
        sg[7] = decryptToString(toCharBuffer(""));
        sg[8] = decryptToString(toCharBuffer(""));
        sg[9] = decryptToString(toCharBuffer(""));
        sg[10] = decryptToString(toCharBuffer(""));
        sg[11] = decryptToString(toCharBuffer(""));
        sg[12] = decryptToString(toCharBuffer(""));
        sg[13] = decryptToString(toCharBuffer(""));
        sg[14] = decryptToString(toCharBuffer(""));
        sg[15] = decryptToString(toCharBuffer(""));
        sg[16] = decryptToString(toCharBuffer(""));
        sg[17] = decryptToString(toCharBuffer(""));
        sg[18] = decryptToString(toCharBuffer(""));
        sg[19] = decryptToString(toCharBuffer(""));
        sg[20] = decryptToString(toCharBuffer(""));
        sg[21] = decryptToString(toCharBuffer(""));
        sg[22] = decryptToString(toCharBuffer(""));
        sg[23] = decryptToString(toCharBuffer(""));
        sg[24] = decryptToString(toCharBuffer(""));
        sg[25] = decryptToString(toCharBuffer(""));
        sg[26] = decryptToString(toCharBuffer(""));
        sg[27] = decryptToString(toCharBuffer(""));
        sg[28] = decryptToString(toCharBuffer(""));
        sg[29] = decryptToString(toCharBuffer(""));
        sg[30] = decryptToString(toCharBuffer(""));
        sg[31] = decryptToString(toCharBuffer(""));
        sg[32] = decryptToString(toCharBuffer(""));
        sg[33] = decryptToString(toCharBuffer(""));
        stringTable = sg;
        logger = Logger.getLogger(decryptToString(toCharBuffer("")));
    }

    /**
     * A one-character input gets an extra XOR with 20 before decryptToString applies its own mask
     * to that character.
     */
    private static char[] toCharBuffer(String src) {
        char[] chars = src.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 20);
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a five-key cycle
    private static String decryptToString(char[] chars) {
        // The mask depends only on i % 5, so positions 0, 5, 10 and so on share a mask. The result
        // is interned, so equal decoded strings return the same instance.
        for (int i = 0, len = chars.length; i < len; i++) {
            char ch = chars[i];
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 'n';
                    break;
                case 1:
                    mask = 27;
                    break;
                case 2:
                    mask = 82;
                    break;
                case 3:
                    mask = '_';
                    break;
                default:
                    mask = 20;
                    break;
            }
            chars[i] = (char) (ch ^ mask);
        }
        return new String(chars).intern();
    }
}
