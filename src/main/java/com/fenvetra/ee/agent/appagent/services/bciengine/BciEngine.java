/*
 * Runs the agent's bytecode-instrumentation service. setServiceContext builds the log store,
 * bootstrapper, rule engine, transaction monitor and class transformer. configure reads the
 * service properties into flags and registers the transformer, and it must run after
 * setServiceContext because it uses the bootstrapper and rule engine built there. start registers
 * for live property changes and sets up the instrumenters, and allServicesStarted adds the info
 * provider and event store. Class loads reach transform, which hands them to a
 * ClassTransformService chain, while shouldInstrument, matchesRule and the loader checks decide
 * which classes qualify. servicePropertyChanged rewrites the same fields those checks read, so
 * many are volatile or built lazily under a lock.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.BaseMethodInterceptorDelegatorBoot;
import com.fenvetra.ee.agent.appagent.kernel.spi.AgentPathProvider;
import com.fenvetra.ee.agent.appagent.kernel.spi.AppInfoProvider;
import com.fenvetra.ee.agent.appagent.kernel.spi.ConfigPropertyChangeListener;
import com.fenvetra.ee.agent.appagent.kernel.spi.IAgentService;
import com.fenvetra.ee.agent.appagent.kernel.spi.IServiceContext;
import com.fenvetra.ee.agent.appagent.kernel.spi.KernelServices;
import com.fenvetra.ee.agent.appagent.kernel.spi.ServiceConfigurationException;
import com.fenvetra.ee.agent.appagent.kernel.spi.ServiceStartException;
import com.fenvetra.ee.agent.appagent.kernel.spi.ServiceStopException;
import com.fenvetra.ee.agent.appagent.kernel.spi.data.ServiceConfiguration;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.ClassInfoCache;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.AlwaysMatchRule;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciTarget;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MatchFilter;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MatchRule;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassContext;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassResolver;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassNameMatcher;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.DescriptorProvider;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.IBciEngine;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.IBciInfoProvider;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InterceptorConfig;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MethodContext;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MethodInfo;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MetaDataStats;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.PassThroughHandler;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ProbeRegistry;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.RuleSet;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.TransformationStatistics;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.GenericClassMatcher;
import com.fenvetra.ee.agent.appagent.services.jmxservice.JmxSettings;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.MonitorConfigStore;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitorService;
import com.fenvetra.ee.agent.util.AgentFlags;
import com.fenvetra.ee.agent.util.LogStore;
import com.fenvetra.ee.agent.util.FlushTask;
import com.fenvetra.ee.agent.util.LoggerAdapter;
import com.fenvetra.ee.agent.util.ThreadLocalHolder;
import com.fenvetra.ee.util.SettingsReader;
import com.fenvetra.ee.util.SystemProperties;
import com.fenvetra.ee.util.logging.AgentLogger;
import com.fenvetra.ee.util.spi.TimedTaskExecutor;
import com.fenvetra.ee.util.string.StringUtils;
import com.fenvetra.ee.agent.configuration.AgentConfigurationFacade;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import org.apache.log4j.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassDefinition;
import java.lang.instrument.Instrumentation;
import java.lang.instrument.UnmodifiableClassException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Default implementation of the BCI Engine; it uses a single class transformer.
 */
public final class BciEngine implements IBciEngine, IAgentService, ConfigPropertyChangeListener {

    /**
     * Constant names are stored masked and unmasked once at class load by decodeString. This key
     * is a system property read in configure, and when it is true, start skips instrumenter setup
     * and logs strings[39].
     */
    private static final String bootstrapPropertyKey = decodeString(toCharArrayXor(""));

    /**
     * One of the keys that start lists when it registers this engine for property change
     * notifications.
     */
    private static final String monitorPropertyKey = decodeString(toCharArrayXor(""));
    
    /**
     * Prefix of the system property names that loadPatternsFromProperties turns into include and
     * exclude patterns.
     */
    private static final String matchPropertyPrefix = decodeString(toCharArrayXor(""));

    /**
     * System property read once in configure; when it is true, allServicesStarted does not build
     * the info provider.
     */
    private static final String nativePropertyKey = decodeString(toCharArrayXor(""));

    private static final String legacyPropertyKey = decodeString(toCharArrayXor(""));

    /**
     * Subdirectory under the agent logs directory in which setServiceContext creates the log
     * store.
     */
    private static final String logsSubdir = decodeString(toCharArrayXor(""));


    /**
     * Shared logger, also handed to the info provider; logAdapter wraps it for the SettingsReader
     * lookups.
     */
    static final Logger logger = Logger.getLogger(decodeString(toCharArrayXor("")));
    private static final AgentLogger logAdapter = new LoggerAdapter(logger);
    private static final int DEFAULT_DEPTH_A = 4;
    /**
     * Default for maxDepth, used both by configure and by the live change handler.
     */
    private static final int DEFAULT_DEPTH_B = 5;
    /**
     * Chain that does the byte rewriting for transform. It receives the configuration in configure
     * and the log store in start, so it is only complete after both.
     */
    private final ClassTransformService transformerChain = new ClassTransformService(this);
    private BciRuleEngine ruleEngine;
    private BciTransformer transformer;
    private Instrumentation instrumentation;
    private ServiceConfiguration dataBinding;
    private AgentPathProvider serviceContext;
    private BciBootstrapper bootstrapper;
    /**
     * Built in configure from the service properties. isNotExcluded and isNotIncluded read it, so
     * they need configure to have run first.
     */
    private SettingsReader settingsReader = null;
    
    private TransactionMonitorService transactionMonitor = null;
    /**
     * Created together with the engine, but only initialized in startMonitors.
     */
    private final MonitorConfigStore dataCollector = new MonitorConfigStore();
    
    /**
     * Service-property flags, each true until configure reads its value; servicePropertyChanged
     * updates them later.
     */
    private boolean transformEnabled = true;
    private boolean skipBootstrap = true;
    private boolean enabledFlag = true;
    private volatile boolean monitoringEnabled = true;
    /**
     * Limit read through getMaxDepth, set from configuration with DEFAULT_DEPTH_B (5) as the
     * fallback.
     */
    private int maxDepth = DEFAULT_DEPTH_B;
    /**
     * Log store limits: 20 * 0x100000 is 20 MiB in total and 5248000 bytes per file.
     * setServiceContext pushes them to the store, and the log size property change replaces them.
     */
    private long maxLogSize = 20 * 0x100000L;
    private long maxLogFileSize = 5248000L;
    private int retryCount = 5;

    /**
     * Created in setServiceContext and null until then, which is why the pass-through handler
     * checks it.
     */
    private LogStore logStore = null;
    private FlushTask flushTask;
    /**
     * Patterns built from system properties by loadPatternsFromProperties and read by
     * shouldInstrument; both arrays are null until setServiceContext runs.
     */
    private StringMatch[] includeMatches;
    private StringMatch[] excludeMatches;
    private volatile boolean detailFlag;
    private volatile boolean bootstrapFlag;
    private volatile boolean nativeFlag;
    /**
     * Filled from system properties by isExcludedClassName on its first call and kept from then
     * on.
     */
    private volatile Set<String> excludedClassNames;
    private volatile AgentMonitor agentMonitor;
    private volatile boolean detailCollection;
    /**
     * Built once on demand by getLoaderFilter; it is volatile so other threads see the finished
     * object.
     */
    private volatile LoaderFilter loaderFilter;
    /**
     * loaderFlag caches whether the secondary loader property is set, and this flag records that
     * the lookup has already run.
     */
    private volatile boolean loaderCheckedFlag;
    private volatile boolean loaderFlag;
    private final static String secondaryClassLoaderProperty = decodeString(toCharArrayXor(""));
    /**
     * Class names of class loaders, collected from properties whose key starts with strings[19],
     * both in configure and on live change.
     */
    private volatile Set<String> registeredLoaderNames;
    private volatile EventStore eventStore;
    private BCIEngineInfoProvider bciInfoProvider;
    /**
     * Per-thread switch set by enableTracing and disableTracing and read by isTracingActive;
     * threads that never set it read null.
     */
    private final ThreadLocalHolder<Boolean> tracingFlag = new ThreadLocalHolder<Boolean>();
    private final TransformationStatistics transformationStatistics = new TransformationStatistics();
    private final MetaDataStats metaDataStats = new MetaDataStats();
    /** records in the log store each class that loads without its transformation */
    private final PassThroughHandler passThroughHandler = new PassThroughHandler() {
        // Writes one line per class that passes through, and does nothing while the log store does
        // not exist yet.
        public void handle(String className, byte[] classfileBuffer, ClassLoader loader) {
            if (logStore != null) {
                logStore.log("passed through " + className + " (loader " + loader + ")");
            }
        }
    };
    /** the match rules report to the log store */
    private final ProbeRegistry probeRegistry = new ProbeRegistry() {
        public LogStore getReporter() {
            // Returns the current store, so reporters asking before setServiceContext get null.
            return logStore;
        }
    };
    /** finds the classes of the bootstrap loader */
    private static final ClassResolver bootstrapResolver = new ClassResolver() {
        // Loads the class through the bootstrap loader (a null loader) without initializing it.
        // Internal names are converted to dotted form first, e.g. java/lang/String becomes
        // java.lang.String.
        public Class<?> classForName(String internalName) throws ClassNotFoundException {
            return Class.forName(internalName.replace('/', '.'), false, null);
        }
    };
    /**
     * Shared boxed values that enableTracing and disableTracing store in the thread-local.
     */
    private static final Boolean tracingEnabledValue;
    private static final Boolean tracingDisabledValue;
    /**
     * Class names for which allServicesStarted turns on tracing in the info provider.
     */
    private String tracedClassName;
    /**
     * Name sets parsed by splitToSet from service properties; each stays null until its property
     * is present.
     */
    private volatile Set<String> includeNames;
    private AppInfoProvider appInfoProvider;
    /**
     * Built lazily by getInstrumentationHelper using the same double-checked pattern as the loader
     * filter.
     */
    private volatile ProtoSkip instrumentationHelper;
    private volatile Set<String> excludeNames;
    /**
     * Copy-on-write sets, so rules and filters can be added while other threads iterate over them.
     */
    private final Set<MatchRule> matchRules = new java.util.concurrent.CopyOnWriteArraySet<MatchRule>();
    private final Set<MatchFilter> matchFilters = new java.util.concurrent.CopyOnWriteArraySet<MatchFilter>();
    /**
     * Cached by getDescriptorProvider and reset to null when the database setting is turned off.
     */
    private volatile DescriptorProvider descriptorProvider;
    private volatile boolean dbEnabled;
    /**
     * Types that initializeInstrumenters creates by reflection; each one needs a public
     * no-argument constructor.
     */
    private static final Class<?>[] instrumenterClasses;
    private static final String excludedClassPrefix = decodeString(toCharArrayXor(""));
    /**
     * True when the bootstrap loader loaded this class; allServicesStarted then skips the enum
     * conversion step.
     */
    private static final boolean loadedByBootstrap;
    private static final String strings[];
    static {
        // Unmasks all 46 message and property strings once, before any instance exists, so the
        // instance methods can index the array freely.
        strings = new String[46];
        strings[0] = decodeString(toCharArrayXor(""));
        strings[1] = decodeString(toCharArrayXor(""));
        strings[2] = decodeString(toCharArrayXor(""));
        strings[3] = decodeString(toCharArrayXor(""));
        strings[4] = decodeString(toCharArrayXor(""));
        strings[5] = decodeString(toCharArrayXor(""));
        strings[6] = decodeString(toCharArrayXor(""));
        strings[7] = decodeString(toCharArrayXor(""));
        strings[8] = decodeString(toCharArrayXor(""));
        strings[9] = decodeString(toCharArrayXor(""));
        strings[10] = decodeString(toCharArrayXor(""));
        strings[11] = decodeString(toCharArrayXor(""));
        strings[12] = decodeString(toCharArrayXor(""));
        strings[13] = decodeString(toCharArrayXor(""));
        strings[14] = decodeString(toCharArrayXor(""));
        strings[15] = decodeString(toCharArrayXor(""));
        strings[16] = decodeString(toCharArrayXor(""));
        strings[17] = decodeString(toCharArrayXor(""));
        strings[18] = decodeString(toCharArrayXor(""));
        strings[19] = decodeString(toCharArrayXor(""));
        strings[20] = decodeString(toCharArrayXor(""));
        strings[21] = decodeString(toCharArrayXor(""));
        strings[22] = decodeString(toCharArrayXor(""));
        strings[23] = decodeString(toCharArrayXor(""));
        strings[24] = decodeString(toCharArrayXor(""));
        strings[25] = decodeString(toCharArrayXor(""));
        strings[26] = decodeString(toCharArrayXor(""));
        strings[27] = decodeString(toCharArrayXor(""));
        strings[28] = decodeString(toCharArrayXor(""));
        strings[29] = decodeString(toCharArrayXor(""));
        strings[30] = decodeString(toCharArrayXor(""));
        strings[31] = decodeString(toCharArrayXor(""));
        strings[32] = decodeString(toCharArrayXor(""));
        strings[33] = decodeString(toCharArrayXor(""));
        strings[34] = decodeString(toCharArrayXor(""));
        strings[35] = decodeString(toCharArrayXor(""));
        strings[36] = decodeString(toCharArrayXor(""));
        strings[37] = decodeString(toCharArrayXor(""));
        strings[38] = decodeString(toCharArrayXor(""));
        strings[39] = decodeString(toCharArrayXor(""));
        strings[40] = decodeString(toCharArrayXor(""));
        strings[41] = decodeString(toCharArrayXor(""));
        strings[42] = decodeString(toCharArrayXor(""));
        strings[43] = decodeString(toCharArrayXor(""));
        strings[44] = decodeString(toCharArrayXor(""));
        strings[45] = decodeString(toCharArrayXor(""));
        instrumenterClasses = (new Class[] {
            BciInstrumenter.class
        });
        tracingEnabledValue = true;
        tracingDisabledValue = false;
        // A null class loader means the bootstrap loader.
        loadedByBootstrap = BciEngine.class.getClassLoader() == null;
    }

    public BciEngine() {
    	
    	// Takes the shared scheduler from the configuration facade.
    	this(AgentConfigurationFacade.getScheduler());
    }
    
    public BciEngine(TimedTaskExecutor executor){
    	
    }

    /**
     * Service name, also used as the listener group when start registers for property changes.
     */
    public String getName() {
        return strings[5];
    }

    /**
     * Accepts a class name only if it matches at least one include pattern and no exclude pattern.
     * Names arrive with '/' separators and are compared in dotted form, e.g. a/b/Foo is checked as
     * a.b.Foo. It needs setServiceContext to have built the arrays, and when there are no include
     * patterns nothing is accepted.
     */
    public boolean shouldInstrument(String classname) {
        boolean accepted = false;
        String dotClass = classname.replace('/', '.');
        // While AgentFlags.controlFlag is zero, the scan stops at the first include that matches;
        // otherwise it stops after the first element.
        for (StringMatch match : includeMatches) {
            if (match.matchString(dotClass)) {
                accepted = true;
                if (AgentFlags.controlFlag == 0)
                    break;
            }
            if (AgentFlags.controlFlag != 0)
                break;
        }

        // Excludes are only checked for names already accepted, and any matching exclude overrides
        // the include.
        if (accepted) {
            for (StringMatch stringMatch : excludeMatches) {
                if (stringMatch.matchString(dotClass)) {
                    accepted = false;
                    if (AgentFlags.controlFlag == 0)
                        break;
                }
                if (AgentFlags.controlFlag != 0)
                    break;
            }

            if (accepted && logger.isTraceEnabled())
                logger.trace(strings[45] + dotClass);
        }
        return accepted;
    }

    /**
     * Builds the collaborators in a fixed order. The log store comes first because the rule
     * engine, flush task and pass-through handler report to it; then come the bootstrapper, rule
     * engine, transaction monitor and transformer. An IOException from the store is rethrown
     * unchecked, which aborts setup. The context must be an AgentPathProvider or the cast fails.
     */
    public void setServiceContext(IServiceContext cti) {
        serviceContext = (AgentPathProvider) cti;
        instrumentation = serviceContext.getInstrumentation();
        try {
            logStore = KernelServices.getInstance().createLogStore(serviceContext.getAgentContext().getLogsDir(), logsSubdir);
            logStore.setRetryCount(retryCount);
            logStore.setMaxLogFileSize(maxLogFileSize);
            logStore.setMaxLogSize(maxLogSize);
            // The limits are set before initialize so the store starts with them.
            logStore.initialize();
            appInfoProvider = ((AgentPathProvider) cti).getAppInfoProvider();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        bootstrapper = new BciBootstrapper(serviceContext, null, instrumentation, this);
        TimedTaskExecutor tcd = cti.getTimedTaskExecutor();
        LogStoreAdapter w = new LogStoreAdapter(logStore);
        ruleEngine = new BciRuleEngine(w, logStore, tcd);
        // The rule engine is linked back to the engine before the transformer is created from it.
        ruleEngine.setEngine(this);

        transactionMonitor = new TransactionMonitorService(instrumentation, this, dataCollector);
        
        transformer = BciFactory.createTransformer(ruleEngine, this);
        // getAgentMonitor builds the monitor lazily from instrumentation, transformer and log
        // store, all of which are set by this point.
        transformer.setAgentMonitor(getAgentMonitor());
        transformer.setTransactionMonitor(transactionMonitor);
        // Flush task over the rule engine, built with the arguments 2 and 500; the strings[24]
        // property change suspends and resumes it.
        flushTask = new FlushTask(2, 500, ruleEngine);
        logStore.setFlushTask(flushTask);
        // Patterns are loaded last; shouldInstrument depends on them.
        loadPatternsFromProperties();
    }

    /**
     * Turns system properties whose name starts with matchPropertyPrefix into StringMatch
     * patterns. A leading exclusion marker is stripped and makes the pattern an exclude. The
     * remaining text then selects the type: the wildcard value matches everything, text wrapped in
     * markers becomes CONTAINS, a leading marker gives ENDSWITH, a trailing marker gives
     * STARTSWITH, and anything else gives EQUALS.
     */
    private void loadPatternsFromProperties() {
        List<StringMatch> includes = new ArrayList<StringMatch>();
        List<StringMatch> excludes = new ArrayList<StringMatch>();
        Properties props = new Properties();

        // Just use all system properties.
        props.putAll(System.getProperties());

        // Keys and values are cast to String, so a system property entry that is not a string
        // would throw ClassCastException here.
        for (Map.Entry<Object, Object> entry : props.entrySet()) {
            String propName = (String) entry.getKey();

            String propValue = ((String) entry.getValue());

            // Only names with the prefix and a non-empty value are used.
            if (propName.startsWith(matchPropertyPrefix) && propValue.length() >= 1) {
                boolean include = true;
                if (propValue.startsWith("")) {
                    // Drops the one-character marker before the match type is chosen.
                    propValue = propValue.substring(1);
                    include = false;
                }

                StringMatch match;
                // Labelled block in which the first branch that applies assigns match and leaves
                // the block (while controlFlag is zero). The order of the checks therefore sets
                // precedence: CONTAINS is tested before ENDSWITH and STARTSWITH, so text marked at
                // both ends is not read as either of those.
                matchBlock: {
                    if (propValue.equals("")) {
                        match = StringMatch.ALWAYS_MATCH;
                        if (AgentFlags.controlFlag == 0)
                            break matchBlock;
                    }
                    // Requiring at least three characters leaves non-empty inner text once both
                    // end characters are stripped; e.g. a five-character value yields the three
                    // characters between them.
                    if (propValue.length() >= 3 && propValue.startsWith("") && propValue.endsWith("")) {

                        match = new StringMatch(StringMatchType.CONTAINS, propValue.substring(1, propValue.length() - 1));
                        if (AgentFlags.controlFlag == 0)
                            break matchBlock;
                    }
                    if (propValue.startsWith("")) {

                        match = new StringMatch(StringMatchType.ENDSWITH, propValue.substring(1));
                        if (AgentFlags.controlFlag == 0)
                            break matchBlock;
                    }
                    if (propValue.endsWith("")) {
                        match = new StringMatch(StringMatchType.STARTSWITH, propValue.substring(0, propValue.length() - 1));
                        if (AgentFlags.controlFlag == 0)
                            break matchBlock;
                    }

                    // Fallback when no marker applies: the text must equal the class name exactly.
                    match = new StringMatch(StringMatchType.EQUALS, propValue);
                }

                if (include) {
                    includes.add(match);

                    if (AgentFlags.controlFlag != 0)
                        excludes.add(match);
                } else {

                    excludes.add(match);
                }
            }
            if (AgentFlags.controlFlag != 0) {
                break;
            }
        }

        // If none defined then see if we are defaulting to instrumenting
        if (includes.size() == 0 && excludes.size() == 0) {
            // With no patterns at all, a property strings[0] whose first three characters equal
            // strings[1] (ignoring case) turns on every class through ALWAYS_MATCH. A value
            // shorter than three characters is ignored.
            String tmp = props.getProperty(strings[0]);
            if (tmp != null && tmp.length() >= 3 && tmp.substring(0, 3).equalsIgnoreCase(strings[1])) {
                includes.add(StringMatch.ALWAYS_MATCH);
            }
        }

        // Each array is sized exactly to its list; an empty include array means shouldInstrument
        // accepts nothing.
        includeMatches = includes.toArray(new StringMatch[includes.size()]);
        excludeMatches = excludes.toArray(new StringMatch[excludes.size()]);

    }

    /**
     * Reads the service properties into the engine. Boolean and integer settings fall back to the
     * defaults shown on each line when absent. It registers the transformer unless strings[20] is
     * true, applies any rule configuration, parses the include and exclude name sets, reads two
     * system-property flags and collects registered loader names. The configuration is passed to
     * the transformer chain last, after every engine flag is set.
     */
    public void configure(ServiceConfiguration dataBinding)
        throws ServiceConfigurationException {
        this.dataBinding = dataBinding;
        bootstrapper.configure(dataBinding);
        this.settingsReader = new SettingsReader(dataBinding.getProperties());
        transformEnabled = StringUtils.toBoolean(dataBinding.getProperties().get(strings[13]), true);
        skipBootstrap = StringUtils.toBoolean(dataBinding.getProperties().get(strings[34]), true);
        enabledFlag = StringUtils.toBoolean(dataBinding.getProperties().get(strings[30]), true);
        maxDepth = StringUtils.toInt(dataBinding.getProperties().get(strings[31]), DEFAULT_DEPTH_B);
        // Global switch on the interceptor boot class; it defaults to false.
        BaseMethodInterceptorDelegatorBoot.setUsePrivilegedAction(StringUtils.toBoolean(dataBinding.getProperties().get(strings[27]),
            false));
        // JmxSettings is a shared singleton, and a missing value keeps its current one.
        JmxSettings svc = JmxSettings.getInstance();
        svc.setPrimaryValue(StringUtils.toInt(dataBinding.getProperties().get(strings[32]), svc.getPrimaryValue()));
        svc.setSecondaryValue(StringUtils.toInt(dataBinding.getProperties().get(strings[17]), svc.getSecondaryValue()));
        ruleEngine.setNameList(StringUtils.splitToList(dataBinding.getProperties().get(strings[18])));
        boolean sContext = StringUtils.toBoolean(dataBinding.getProperties().get(strings[20]), false);

        // When strings[20] is false (the default), the transformer is registered here. A later
        // change of the same key in servicePropertyChanged removes or re-adds it on the live
        // instrumentation.
        if (!sContext) {
            bootstrapper.registerTransformer(transformer);
            if (AgentFlags.controlFlag != 0) {
                AgentFlags.toggled = !AgentFlags.toggled;
                logger.info(strings[35]);
            }
        } else {
            logger.info(strings[35]);
        }
        if (dataBinding.getRuleConfig() != null) {
            ruleEngine.applyRuleConfig(dataBinding.getRuleConfig());
        }
        // The rule engine's debug setting is read through settingsReader and defaults to false.
        KernelServices.getInstance().setRuleEngineDebug(ruleEngine, settingsReader.getBoolean(strings[28], false, logAdapter));
        
        // A name set is only replaced when its property exists, so an absent key keeps any earlier
        // set.
        String sVal = dataBinding.getProperties().get(strings[22]);
        if(sVal != null) {
            includeNames = splitToSet(sVal);
        }
        
        sVal = dataBinding.getProperties().get(strings[9]);
        if(sVal != null) {
            excludeNames = splitToSet(sVal);
        }
        
        // These two come from system properties, not from the service configuration, and no change
        // handler updates them, so they stay fixed for the process.
        bootstrapFlag = StringUtils.toBoolean(SystemProperties.getProperty(bootstrapPropertyKey), false);
        nativeFlag = StringUtils.toBoolean(SystemProperties.getProperty(nativePropertyKey), false);
        dbEnabled = StringUtils.toBoolean(dataBinding.getProperties().get(strings[8]), false);
        monitoringEnabled = StringUtils.toBoolean(dataBinding.getProperties().get(strings[7]), monitoringEnabled);
        // Adds registered loader names from every service property whose key starts with
        // strings[19].
        registerRuleProperties(dataBinding.getProperties());

        transformerChain.applyConfig(dataBinding);
    }

    /**
     * Splits a value into a set of names, dropping duplicates. It returns null when the split
     * gives no elements, and callers store that null as the new set.
     */
    private Set<String> splitToSet(String sVal) {
        Set<String> set = null;
        String[] values = sVal.split("");
        if(values.length > 0) {
            set = new HashSet<String>(values.length);
            for(String val:values) {
                set.add(val);
                if (AgentFlags.controlFlag != 0) {
                    break;
                }
            }
        }
        return set;
    }

    public void start()
        throws ServiceStartException {
        // Startup hook runs first, with the context and configuration saved by the earlier setup
        // calls.
        BciStartup.initialize(serviceContext, dataBinding);

        // Keys whose changes this engine asks to receive in servicePropertyChanged.
        String managingArray[] = {
            strings[13], strings[34], strings[20], strings[28], strings[18], strings[12], strings[31], strings[30],
            strings[32], strings[17], strings[23], strings[27], strings[16], monitorPropertyKey,
            strings[15], strings[22], strings[8], strings[7]
        };
        serviceContext.getAgentContext().getConfigManager().registerConfigPropertyChangeListener(getName(), managingArray, this);
        
        //Register for transaction monitor configuration changes
        String txManagingArray[] = {strings[38], strings[37], strings[40]};
        // The transaction monitor registers for its own three keys, so those changes go to it and
        // not to this engine.
        serviceContext.getAgentContext().getConfigManager().registerConfigPropertyChangeListener(getName(), txManagingArray, this.transactionMonitor);
        transformerChain.start(logStore, serviceContext);
        // Unless bootstrapFlag is set, the engine builds the instrumenters while the bootstrapper
        // is not ready, or logs strings[36] once it is. With the flag set, it only logs
        // strings[39].
        if (!bootstrapFlag) {
            if (!isReady()) {
            	// initialize the instrumenters; right now there is only the BciInstrumenter.
                initializeInstrumenters();
                if (AgentFlags.controlFlag == 0) {
                    return;
                }
            }
            logger.info(strings[36]);
            if (AgentFlags.controlFlag == 0) {
                return;
            }
        }
        logger.info(strings[39]);
    }

    // We are in a fully initialized state
    public void allServicesStarted() {
        // Unless nativeFlag is set, the info provider is created here, after every service is up,
        // with the current detail-collection flag. A live change to that flag only reaches the
        // provider once it exists.
        if (!nativeFlag) {
            this.bciInfoProvider = new BCIEngineInfoProvider(this, logger);
            this.bciInfoProvider.setDetailCollection(detailCollection);
            if (!StringUtils.isEmpty(tracedClassName)) {
                // Each name from tracedClassName gets tracing turned on in the new provider.
                for (String className : tracedClassName.split("")) {
                    bciInfoProvider.traceFor(className);
                    if (AgentFlags.controlFlag != 0)
                        break;
                }
            }
        }
        // Enum conversion only runs when the bootstrap loader did not load this class; prepare
        // runs before apply on the same object.
        if (!loadedByBootstrap) {
            EnumConversion enumConv = new EnumConversion(this);
            enumConv.prepare();
            enumConv.apply();
        }
        // Builds the event store now, so it already exists when it is first needed.
        getEventStore();
    }

    public void startMonitors(){
    	// Starts the transaction monitor and then initializes the data collector. Any exception is
    	// logged, not thrown, and if the monitor fails to start the collector is not initialized.
    	try{
    		//start the transaction monitor service.
    		transactionMonitor.start(serviceContext);
    		
    		//start the data collector
    		dataCollector.initialize(serviceContext);
    	}catch(Exception e){
    		logger.error(strings[43], e);
    	}
    }
    public void stop()
        throws ServiceStopException {
        // Always throws, so the engine cannot be stopped through this service interface.
        throw new UnsupportedOperationException("");
    }

    public RuleSet getRuleSet() {
        // The rule engine doubles as the rule set; it is null before setServiceContext.
        return ruleEngine;
    }

    public BciTransformer getTransformer() {
        return transformer;
    }

    /**
     * Redefines an already loaded class from its own class-file resource. The name is the
     * AsmTypeFactory descriptor plus the suffix in strings[41], and it is read through the class's
     * own loader. It needs a non-null loader and an existing resource; otherwise the call ends in
     * a NullPointerException.
     */
    public void instrumentClass(Class<?> klass, Instrumentation i)
        throws IOException, ClassNotFoundException, UnmodifiableClassException {
        String cname = AsmTypeFactory.getInstance().getTypeDescriptor(klass);

        String resourceToLoad = cname + strings[41];
        ClassLoader cl = klass.getClassLoader();

        // Try-with-resources closes the stream even if redefineClasses throws.
        try (InputStream in = cl.getResourceAsStream(resourceToLoad)) {
            i.redefineClasses(new ClassDefinition(klass, readFully(in)));
        }

    }

    public boolean instrumentLoadedClasses() {
        // Only acts once the bootstrapper is ready. It then snapshots all loaded classes and
        // schedules a ClassScanTask on the shared scheduler with the argument 100, first run 0 and
        // period 5000. It returns true when scheduled and false otherwise, without a retry.
        if (bootstrapper.isReady()) {
            Class[] classes = instrumentation.getAllLoadedClasses();
            ClassScanTask task = new ClassScanTask(classes, AgentConfigurationFacade.getScheduler(), transactionMonitor, this,
                    100);
            task.schedule(0L, 5000L);

           
            return true;
        }
        return false;
    }

    /**
     * Checks whether a loaded class would be picked up by a registered target. Targets with a
     * GenericClassMatcher are skipped, and so are AlwaysMatchRule scopes while controlFlag is
     * zero. For a target whose class matcher accepts the class, it returns true at the first
     * declared method the method matcher accepts; failing that, applyRule may register per-class
     * targets and return true. Returns false when no target applies.
     */
    public boolean matchesRule(Class klass)
        throws ThreadStackException {
        for (BciTarget t : getRuleSet().getTargets()) {
        	// Current matching rule. 
            InterceptorConfig mgr = t.getConfig();
            if (mgr.getClassMatcher() instanceof GenericClassMatcher)
                continue;
            
            if (mgr.getScope() instanceof AlwaysMatchRule && AgentFlags.controlFlag == 0)
                continue;
            ClassContext classContext = new ClassContext(klass.getClassLoader(), klass.getName());
            // The context carries shouldInstrument's verdict on the class name, so the
            // system-property patterns feed into the class matcher.
            MethodContext methodContext = new MethodContext(klass, shouldInstrument(klass.getName()), this);

            if (mgr.getClassMatcher().matches(classContext, methodContext)) {

                for (Method m : klass.getDeclaredMethods()) {

                    if (mgr.getMethodMatcher().matches(new MethodInfo(m)))
                        return true;
                    if (AgentFlags.controlFlag != 0)
                        break;
                }

                if (applyRule(classContext, methodContext, klass, mgr, t))
                    return true;
            }
            if (AgentFlags.controlFlag != 0)
                break;
        }

        return false;
    }

    /**
     * When matchesAny accepts the class, each declared method that the method matcher accepts gets
     * a new BciTarget. The target is bound to this class name through a ClassNameMatcher and to
     * the original interceptor, and a transaction monitor record is created for it. Attributes are
     * copied onto both before the target goes to the rule engine. Returns true if at least one
     * method was registered.
     */
    private boolean applyRule(ClassContext classContext, MethodContext methodContext, Class klass,
        InterceptorConfig mgr, BciTarget t) {
        boolean ret = false;

        if (mgr.getClassMatcher().matchesAny(classContext, methodContext)) {
            for (Method m : klass.getDeclaredMethods()) {
                if (mgr.getMethodMatcher().matches(new MethodInfo(m))) {

                    ClassNameMatcher cnm = new ClassNameMatcher(klass.getName(), mgr.getMethodMatcher());
                    BciTarget bt = new BciTarget(cnm, t.getInterceptorClass());
                    InstrumentationRequest request = transactionMonitor.newMatchRecord(klass.getName(), m.getName(), m.getParameterTypes(),
                        t.getInterceptorClass().getName());
                    bt.setAttributes(t.getAttributes());
                    request.setAttributes(t.getAttributes());
                    ruleEngine.applyRule(bt);
                    ret = true;

                }
                if (AgentFlags.controlFlag != 0)
                    break;
            }
        }
        return ret;
    }

    public boolean instrumentClasses(Class<?>... classes)
        throws RegistrationException {
        // The overloads without a callback pass null; all registration goes through the
        // bootstrapper.
        return instrumentClassesWith(null, classes);
    }

    public boolean instrumentClassesWith(RegistrationCallback callback, Class<?>... classes)
        throws RegistrationException {
        return bootstrapper.instrumentClasses(callback, classes);
    }

    public boolean instrumentClassNames(String... classnames)
        throws RegistrationException {
        return instrumentClassNamesWith(null, classnames);
    }

    public boolean instrumentClassNamesWith(RegistrationCallback callback, String... classnames)
        throws RegistrationException {
        return bootstrapper.instrumentClassNames(callback, classnames);
    }

    public boolean instrumentSets(Set<BciTarget> added, Set<BciTarget> removed, boolean skipStandard) throws RegistrationException {
        return instrumentSetsWith(null, added, removed, skipStandard);
    }

    public boolean instrumentSetsWith(RegistrationCallback callback, Set<BciTarget> added, Set<BciTarget> removed, boolean skipStandard)
        throws RegistrationException {
        return bootstrapper.instrumentSets(callback, added, removed, skipStandard);
    }

    /**
     * Reads the stream in 1024-byte chunks into a growing buffer until read returns zero or -1.
     * For example, a 2500-byte class file takes reads of 1024, 1024 and 452 bytes.
     */
    private byte[] readFully(InputStream in)
        throws IOException {

        ByteArrayOutputStream w = new ByteArrayOutputStream(1024);

        int count;
        byte[] buffer = new byte[1024];

        while ((count = in.read(buffer)) > 0) {
            w.write(buffer, 0, count);

            if (AgentFlags.controlFlag != 0)
                break;
        }

        return w.toByteArray();
    }

    /**
     * Applies one live property change, logging the key and value first. Each branch compares the
     * key with one of the strings and, while AgentFlags.controlFlag is zero, returns after
     * handling it, so one key runs one branch. Missing or unparsable values fall back to the
     * default or current value shown on each line.
     */
    public void servicePropertyChanged(String propGroup, String spaceName, String newValue) {
        
            logger.info(strings[29] + spaceName + strings[25] + newValue);
            
            // Turning strings[20] on removes the class transformer from instrumentation. Turning
            // it off removes and re-adds it with retransformation enabled, and removing first
            // avoids registering it twice. Both are skipped while setup has not yet created the
            // instrumentation or the transformer.
            if (spaceName.equals(strings[20])) {
                boolean enable = StringUtils.toBoolean(newValue, false);

                // Verify that instrumentation and the transfomer are available
                if (instrumentation != null && transformer != null) {
                    if (enable) {
                        instrumentation.removeTransformer(transformer);
                        logger.info(strings[14]);
                   
                   if (AgentFlags.controlFlag != 0) {
                            instrumentation.removeTransformer(transformer);
                            instrumentation.addTransformer(transformer, true);
                            logger.info(strings[21]);
                        }
                    } else {
                        instrumentation.removeTransformer(transformer);
                        instrumentation.addTransformer(transformer, true);
                        logger.info(strings[21]);
                    }
                }

                if (AgentFlags.controlFlag == 0) {
                    return;

                }

            }

            if (spaceName.equals(strings[28])) {
                boolean enableDebug = StringUtils.toBoolean(newValue, false);
                ruleEngine.setDebug(enableDebug);

            
                if (AgentFlags.controlFlag == 0) {
                    return;
                }
            }

            if (spaceName.equals(strings[13])) {
                transformEnabled = StringUtils.toBoolean(newValue, transformEnabled);

                if (AgentFlags.controlFlag == 0) {
                    return;
                }

            }
            if (spaceName.equals(strings[34])) {
                skipBootstrap = StringUtils.toBoolean(newValue, skipBootstrap);

                if (AgentFlags.controlFlag == 0) {
                    return;
                }
            }
            
            if (spaceName.equals(strings[30])) {
                enabledFlag = StringUtils.toBoolean(newValue, true);

                if (AgentFlags.controlFlag == 0) {
                    return;
                }
            }
            if (spaceName.equals(strings[31])) {
                maxDepth = StringUtils.toInt(newValue, DEFAULT_DEPTH_B);

                if (AgentFlags.controlFlag == 0) {
                    return;
                }
            }
            if (spaceName.equals(strings[18])) {
                ruleEngine.setNameList(StringUtils.splitToList(newValue));

                if (AgentFlags.controlFlag == 0) {
                    return;
                }
            }
            if (spaceName.equals(strings[23])) {

                // The rule engine takes the new list and returns the class names that need
                // instrumenting. Those names are registered through the bootstrapper, and a
                // RegistrationException is logged rather than thrown.
                String[] classes = ruleEngine.updateNameList(StringUtils.splitToList(newValue));
                if (classes != null && classes.length > 0) {
                    logger.info(strings[26] + StringUtils.joinArrayWith(classes, strings[10]) + "");
                    try {
                        instrumentClassNamesWith(null, classes);
                    } catch (RegistrationException e) {
                        e.log(logger, getClass().getSimpleName() + strings[11]);
                    }
                }

                if (AgentFlags.controlFlag == 0) {
                    return;
                }
            }
            if (spaceName.equals(strings[24])) {

                // False suspends the log flush task and true resumes it; the default is true.
                boolean enabled = StringUtils.toBoolean(newValue, true);
                if (!enabled) {
                    flushTask.setSuspended(true);
                    if (AgentFlags.controlFlag != 0) {
                        flushTask.setSuspended(false);
                    }
                } else {
                    flushTask.setSuspended(false);
                }

                if (AgentFlags.controlFlag == 0) {
                    return;
                }
            }

            if (spaceName.equals(strings[32])) {

                JmxSettings jmxSvc = JmxSettings.getInstance();
                jmxSvc.setPrimaryValue(StringUtils.toInt(newValue, jmxSvc.getPrimaryValue()));
                if (AgentFlags.controlFlag == 0) {
                    return;
                }

            }
            if (spaceName.equals(strings[17])) {

                JmxSettings jmxSvc = JmxSettings.getInstance();

                jmxSvc.setSecondaryValue(StringUtils.toInt(newValue, jmxSvc.getSecondaryValue()));
                if (AgentFlags.controlFlag == 0) {
                    return;
                }

            }
            if (spaceName.equals(strings[27])) {

                BaseMethodInterceptorDelegatorBoot.setUsePrivilegedAction(StringUtils.toBoolean(newValue, false));

                if (AgentFlags.controlFlag == 0) {
                    return;
                }

            }
            if (spaceName.equals(strings[12])) {

                // Adjust the settings for the log size
                try {
                    // The value holds up to three separated numbers: total log size in MB,
                    // per-file size in MB and the retry count. For example, 30, 10 and 3 give
                    // 31457280 bytes, 10485760 bytes and 3 retries. Numbers left out keep their
                    // current setting. A malformed number logs an error and resets the fields to
                    // 20 MiB, 5 MiB and 5.
                    String[] values = newValue.split("");
                    if (values.length >= 1) {
                        maxLogSize = Integer.parseInt(values[0].trim()) * 1024 * 1024;
                    }

                    if (values.length >= 2) {
                        maxLogFileSize = Integer.parseInt(values[1].trim()) * 1024 * 1024;
                    }

                    if (values.length >= 3) {
                        retryCount = Integer.parseInt(values[2].trim());
                    }

                    logStore.setMaxLogSize(maxLogSize);
                    logStore.setMaxLogFileSize(maxLogFileSize);
                    logStore.setRetryCount(retryCount);
                    return;

                } catch (NumberFormatException e) {
                    logger.error(strings[33] + e.getMessage() + "");
                    maxLogSize = 20 * 0x100000L;
                    retryCount = 5;
                    maxLogFileSize = 5 * 1024 * 1024L;
                    if (AgentFlags.controlFlag == 0) {
                        return;
                    }
                }

            }
            if (spaceName.equals(strings[16])) {

                detailFlag = StringUtils.toBoolean(newValue, detailFlag);

                if (AgentFlags.controlFlag == 0) {
                    return;
                }

            }
            // Uses startsWith, so any key with this prefix adds its value as a registered loader
            // name; the code here only adds names and never removes them.
            if (spaceName.startsWith(strings[19])) {
                addRegisteredName(newValue);
                if (AgentFlags.controlFlag == 0) {
                    return;
                }
            }
            if (spaceName.equals(strings[15])) {
                detailCollection = StringUtils.toBoolean(newValue, detailCollection);
                // Before the info provider exists only the field changes, and allServicesStarted
                // copies it in later.
                if (bciInfoProvider == null) {
                    return;
                }
                bciInfoProvider.setDetailCollection(detailCollection);
                
                if (AgentFlags.controlFlag == 0) {
                    return;
                }
            }
            
            if (spaceName.equals(strings[22])) {
                includeNames = splitToSet(newValue);
                if (AgentFlags.controlFlag == 0) {
                    return;
                }
            }
            
            if (spaceName.equals(strings[9])) {
                
                excludeNames = splitToSet(newValue);
                
                if (AgentFlags.controlFlag == 0) {
                    return;
                }
            }
            
            if(spaceName.equals(strings[8])) { 
                dbEnabled =  StringUtils.toBoolean(newValue, dbEnabled);
                // Turning database descriptors on returns at once. Turning them off drops the
                // cached provider, so getDescriptorProvider builds a default one next time.
                if(dbEnabled) {
                    return;
                }
                descriptorProvider = null;
                    
                if (AgentFlags.controlFlag == 0) {
                    return;
                }
            }
            
            if (spaceName.equals(strings[7])) {
                monitoringEnabled = StringUtils.toBoolean(newValue, monitoringEnabled);
            }
        
    }

    public boolean isTransformDisabled() {
        // True when transformation has been switched off.
        return !transformEnabled;
    }

    public boolean isBootstrapSkipped() {
        // Returns the negation of skipBootstrap, so it is true when that setting is false.
        return !skipBootstrap;
    }

    public boolean isNotExcluded() {
        // Needs configure to have set settingsReader; it reads strings[44] with default false and
        // returns the negation.
        return !settingsReader.getBoolean(strings[44], false, logAdapter);
    }

    public boolean isNotIncluded() {
        return !settingsReader.getBoolean(strings[6], false, logAdapter);
    }

    public boolean isEnabledFlag() {
        return enabledFlag;
    }

    public int getMaxDepth() {
        return maxDepth;
    }

    /**
     * Only fills names already present as keys. For example, a map holding key a.B with a null
     * value gets a.B's Class. Same-named classes from several loaders overwrite each other, so the
     * last one in getAllLoadedClasses order wins.
     */
    public void populateLoadedClasses(Map<String, Class> m) {
        Class[] p = instrumentation.getAllLoadedClasses();
        for (Class c : p) {
            if (m.containsKey(c.getName())) {
                m.put(c.getName(), c);
            }
            if (AgentFlags.controlFlag != 0) {

                break;
            }
        }
    }

    public Instrumentation getInstrumentation() {
        return instrumentation;
    }

    /**
     * Compares the full class name exactly; the set can hold several classes of that name from
     * different loaders.
     */
    public Set<Class> findLoadedClasses(String partialClassName) {
        
        Set<Class> matches = new HashSet<Class>();
        Class[] p = instrumentation.getAllLoadedClasses();

        for (Class c : p) {
            if (partialClassName.equals(c.getName())) {
                matches.add(c);
            }
            if (AgentFlags.controlFlag != 0) {
                break;
            }
        }

        return matches;
    }

    public LogStore getLogStore() {
        return logStore;
    }

    public void hotDisable() {
        // Switches interception off or on globally through the boot delegator, without touching
        // the registered transformer.
        BaseMethodInterceptorDelegatorBoot.disable();
    }

    public void hotEnable() {
        BaseMethodInterceptorDelegatorBoot.enable();
    }

    public TransactionMonitorService getTransactionMonitor() {
        return transactionMonitor;
    }

    public MonitorConfigStore getDataCollector() {
        return dataCollector;
    }

    public boolean isReady() {
        // Delegates to the bootstrapper, so it needs setServiceContext to have run.
        return this.bootstrapper.isReady();
    }

    public AgentPathProvider getServiceContext() {
        
        return serviceContext;
    }

    public boolean isDetailEnabled() {
        return detailFlag;
    }
    
    public boolean isMonitoringEnabled(){
        return this.monitoringEnabled;
    }
    
    /**
     * True only for a class with a non-null loader when the filter exists, the secondary-loader
     * property is set, the loader's class is supported and the filter matches. Bootstrap classes
     * always give false. getLoaderFilter is called first so the field is built.
     */
    public boolean matchesLoaderFilter(Class<?> klass) {
        boolean rv;
        ClassLoader cl = klass.getClassLoader();
        getLoaderFilter();
        if (cl != null) {
            rv = loaderFilter != null && isLoaderFilterEnabled() &&
                    ClassLoaderSupport.isSupported(cl.getClass()) && loaderFilter.matches(cl);
        } else {
            rv = false;
        }
        return rv;

    }

    public LoaderFilter getLoaderFilter() {
        // Reads the volatile field once without locking and only locks to build it, so concurrent
        // first calls create a single filter.
        LoaderFilter rv = loaderFilter;
        if (rv == null) {
            synchronized (this) {
                rv = loaderFilter;
                if (rv == null) {
                    rv = loaderFilter = BciFactory.createLoaderFilter(this);

                }
            }
        }
        return rv;
    }

    private void initializeInstrumenters() {
        // Creates each type with its no-argument constructor, configures it with the stored
        // configuration and links it to the engine. A failure is logged, and the loop moves on to
        // the next type.
        for (Class<?> klass : instrumenterClasses) {
            try {
                Instrumenter bci = (Instrumenter) klass.newInstance();
                bci.configure(dataBinding); 
                bci.setEngine(this);
                logger.info(strings[2] + bci + strings[4]);
            } catch (Exception e) {
                logger.error(strings[3] + klass, e);
            }
            if(AgentFlags.controlFlag != 0){
                break;
            }
        }
    }

    public void registerRules(Class<?> aClass, List<BciTarget[]> rulez) {

        // Registers the rule groups for a class in the rule engine.
        ruleEngine.addRules(aClass, rulez);
    }

    public boolean isExcludedClassName(String className) {
        // On first use, gathers the values (not the keys) of every system property whose name
        // starts with excludedClassPrefix. Later calls reuse that set, so properties added
        // afterwards are not seen. Names are compared in dotted form, e.g. a/b/C is checked as
        // a.b.C.
        if(excludedClassNames == null) {
            Set<String> names = new HashSet<String>();
            Properties props = new Properties();
            props.putAll( SystemProperties.getAll() );
            for(Map.Entry<Object, Object> entry: props.entrySet()) {
                String nameKey = (String)entry.getKey();
                if(nameKey.startsWith(excludedClassPrefix)) {
                    names.add((String)entry.getValue());
                }
                if(AgentFlags.controlFlag != 0) {
                    break;
                }
            }
            excludedClassNames = names;
        }
        if(excludedClassNames.size() > 0) {
            String cleanName = className.replace('/', '.');
            return excludedClassNames.contains(cleanName);
        }
        return false;
    }
    
    public byte[] transform(BciTransformer source, ClassLoader classLoader, String className, Class<?> classBeingRedefined, byte[] b) {
        // Every transformation goes through the chain, which may serve cached results (see
        // getCacheSize and isCached).
        return this.transformerChain.transform(source, classLoader, className, classBeingRedefined, b);
    }
    
    public boolean isNotLoaderIgnored(Class<?> aClass) {
        // Defaults to true. Only a non-null loader, with an existing filter and the filter
        // property set, can be ignored.
        boolean rv = true;
        ClassLoader cl = aClass.getClassLoader();
        getLoaderFilter();
        if (cl != null && loaderFilter != null) {
            rv = !isLoaderFilterEnabled() || !loaderFilter.ignores(cl);
        }
        return rv;

    }

    public boolean isLoaderFilterEnabled() {
        // Reads the system property once and caches the answer; only its presence counts, not its
        // value. loaderFlag is written before the volatile checked flag, so a thread that sees the
        // check done also sees the value.
        if (!loaderCheckedFlag) {
            loaderFlag = SystemProperties.getProperty(secondaryClassLoaderProperty) != null;
            if (loaderFlag) {
                logger.info(strings[42]);
            }
            loaderCheckedFlag = true;
        }
        return loaderFlag;
    }

    public boolean isRegisteredLoader(ClassLoader cl) {
        boolean isKnown = false;
        if (registeredLoaderNames != null && cl != null) {
            // Matches on the loader's class name, not on the loader instance.
            isKnown = registeredLoaderNames.contains(cl.getClass().getName());
        }
        return isKnown;
    }

    public void setDebugMode(boolean enabled) {
        ruleEngine.setDebug(enabled);
    }

    public AgentMonitor getAgentMonitor() {
        // Checks the volatile field first and only enters the synchronized builder when it is
        // null; the builder checks again, so one monitor is created.
        if (agentMonitor == null) {
            createAgentMonitor();
        }
        return agentMonitor;
    }

    synchronized private AgentMonitor createAgentMonitor() {
        if (agentMonitor == null) {
            agentMonitor = BciFactory.createAgentMonitor(instrumentation, transformer, getLogStore(), this);
        }
        return agentMonitor;
    }

    public long getCacheSize() {
        
        return this.transformerChain.getCacheSize();
    }

    public void evictClass(String cName) {
        this.transformerChain.evict(cName);
        
    }
    
    public boolean isCached(String cName) {
        return this.transformerChain.isCached(cName);
    }

    public IBciInfoProvider getBciInfoProvider() {
        return bciInfoProvider;
    }

    public boolean isDetailCollection() {
        return detailCollection;
    }
    
    /**
     * True only when the info provider has tracing on for some class and the current thread has
     * called enableTracing. Threads that never set the flag read null and count as off.
     */
    public boolean isTracingActive() {
        boolean rv = false;
        if(bciInfoProvider != null && bciInfoProvider.isTracingEnabledForAnyClass()) {
            Boolean b = this.tracingFlag.get();
            rv = b != null ? b.booleanValue() : false;
        }
        return rv;
        
    }

    public void enableTracing() {
        tracingFlag.set(tracingEnabledValue);
    }

    public void disableTracing() {
        tracingFlag.set(tracingDisabledValue);
    }
    
    /**
     * Every service property whose key starts with strings[19] adds its value to the registered
     * loader names.
     */
    private void registerRuleProperties(Map<String, String> params) {
        for(Map.Entry<String, String> entry: params.entrySet()) {
            String propName = entry.getKey();
            String propValue = entry.getValue();
            if (propName.startsWith(strings[19])) {
                addRegisteredName(propValue);
            }
            if(AgentFlags.controlFlag != 0) {
                break;
            }
        }
    }
    
    private void addRegisteredName(String propValue) {
        // Creates the set on first use; isRegisteredLoader reads this same set.
        if(registeredLoaderNames == null) {
            registeredLoaderNames = new HashSet<String>();
        }
        registeredLoaderNames.add(propValue);
    }

    
    public EventStore getEventStore() {
        // Same double-checked creation as getLoaderFilter, giving one event store per engine.
        EventStore rv = eventStore;
        if(rv == null) {
            synchronized(this) {
                rv = eventStore;
                if(rv == null) {
                    rv = eventStore = new EventStore(instrumentation, this);
                }
            }
        }
        return rv;
    }

    public Set<String> getIncludeNames() {
        return includeNames;
    }

    public Set<String> getExcludeNames() {
        return excludeNames;
    }

    /**
     * With database descriptors on, keeps a single DbDescriptorProvider built from the app info
     * and returns it. Otherwise it builds and stores a fresh DefaultDescriptorProvider on every
     * call.
     */
    public DescriptorProvider getDescriptorProvider() {
        if(dbEnabled) {
            if(!(descriptorProvider instanceof DbDescriptorProvider)) {
                descriptorProvider = new DbDescriptorProvider(appInfoProvider.getAppInfo());
            }
            if(AgentFlags.controlFlag == 0) {
                return descriptorProvider;
            }
        }
        descriptorProvider = new DefaultDescriptorProvider();
        return descriptorProvider;
    }

    public ProtoSkip getInstrumentationHelper() {
        ProtoSkip rv = instrumentationHelper;
        if(rv == null) {
            synchronized(this) {
                rv = instrumentationHelper;
                if(rv == null) {
                   rv = instrumentationHelper = new ProtoSkip(this);
                }
            }
        }
        return rv;
    }

    /**
     * Adds a pattern of the names to take.
     */
    public void add(MatchRule rule) {
        matchRules.add(rule);
    }

    /**
     * Adds a pattern of the names to leave out.
     */
    public void add(MatchFilter filter) {
        matchFilters.add(filter);
    }

    public Object getEngine() {
        return this;
    }

    public BciRuleEngine getRuleRegistry() {
        return ruleEngine;
    }

    public void applyChanges(Set<BciTarget> added, Set<BciTarget> removed, boolean force) {
        // Registers the added and removed targets through the bootstrapper, logging a
        // RegistrationException rather than throwing it.
        try {
            instrumentSetsWith(null, added, removed, false);
        } catch (RegistrationException e) {
            e.log(logger, getClass().getSimpleName() + strings[11]);
        }
    }

    public boolean isActive() {
        // Both follow transformEnabled: active when transformation is on, restricted when it is
        // off.
        return !isTransformDisabled();
    }

    public boolean isRestricted() {
        return !isActive();
    }

    /**
     * Needs the JVM to allow modifying the class and a rule to match; a ThreadStackException
     * during matching counts as no. matchesRule can register per-class targets through applyRule,
     * so this check may change the rule engine.
     */
    public boolean canRetransform(Class<?> c) {
        try {
            return instrumentation.isModifiableClass(c) && matchesRule(c);
        } catch (ThreadStackException e) {
            return false;
        }
    }

    public void retransform(RetransformContext context, Class<?> c) throws UnmodifiableClassException {
        // Asks the JVM to retransform this one class, which runs it back through the registered
        // transformers.
        instrumentation.retransformClasses(c);
    }

    public boolean isPassThroughSupported() {
        return true;
    }

    public PassThroughHandler getPassThroughHandler() {
        return passThroughHandler;
    }

    public boolean getWorkerContext() {
        return isTracingActive();
    }

    public TransformationStatistics getTransformationStatistics() {
        return transformationStatistics;
    }

    public MetaDataStats getStats() {
        return metaDataStats;
    }

    public ClassResolver getClassResolver() {
        // Shared resolver that always uses the bootstrap loader.
        return bootstrapResolver;
    }

    public boolean isLoaderExclusionEnabled() {
        return isLoaderFilterEnabled();
    }

    public ClassInfo getClassInfo(String className) {
        // Converts dotted names to internal form before the lookup (e.g. a.b.C becomes a/b/C) and
        // passes a null loader.
        return ClassInfoCache.getInstance(this).getClassInfo(className.replace('.', '/'), null);
    }

    public boolean isReportingEnabled() {
        // Reporting follows the rule engine's debug setting and is off before the rule engine
        // exists.
        return ruleEngine != null && ruleEngine.isDebug();
    }

    public ProbeRegistry getProbeRegistry() {
        return probeRegistry;
    }

    // Only one-character strings get the extra mask.
    private static char[] toCharArrayXor(String s) {
        // Copies the characters. A single character is XORed with 18 ('\022'), and decodeString
        // then XORs position 0 with 14, so the net mask on it is 18 ^ 14 = 28.
        char[] cs = s.toCharArray();
        if(cs.length == 1) {
        	cs[0] ^= '\022';
        }
        return cs;
    }

    /**
     * XORs each character in place with a key chosen by its position modulo 5, cycling through 14,
     * 2, 7, 13 and 18; e.g. index 5 uses 14 again. The result is interned, so equal strings share
     * one instance.
     */
    private static String decodeString(char[] cs) {
        int length = cs.length;
        for(int i=0; length > i; i++) {
            switch(i % 5) {
            case 0: cs[i] ^= 14; break;
            case 1: cs[i] ^= 2; break;
            case 2: cs[i] ^= 7; break;
            case 3: cs[i] ^= 13; break;
            default: cs[i] ^= 18; break;
            }
        }
        return (new String(cs)).intern();
    }
}
