/*
 * Builds and runs the agent once premain has crossed into the agent class loader. boot creates a
 * kernel for the install directory and registers it in the boot extension as Java agent and
 * service provider. It then attaches a log4j file appender, and start brings up the services in a
 * fixed order. Started services sit in a concurrent map keyed by name, found by name through
 * getService or by type through getComponent. One ControllerStandIn object serves as configuration
 * channel, log event sender, application info provider and config manager.
 */
package com.fenvetra.ee.agent.appagent.kernel;

import com.fenvetra.controller.ControllerStandIn;
import com.fenvetra.ee.agent.appagent.AgentEntryPoint;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.BaseMethodInterceptorDelegatorBoot;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.BaseMethodInterceptorDelegatorImpl;
import com.fenvetra.ee.agent.appagent.kernel.spi.AgentContext;
import com.fenvetra.ee.agent.appagent.kernel.spi.AgentPathProvider;
import com.fenvetra.ee.agent.appagent.kernel.spi.AppInfoProvider;
import com.fenvetra.ee.agent.appagent.kernel.spi.ConfigManager;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.EUMMethodInterceptorDelegatorBoot;
import com.fenvetra.ee.agent.appagent.kernel.boot.BootExtension;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.EUMMethodInterceptorDelegatorImpl;
import com.fenvetra.ee.agent.appagent.kernel.spi.BootService;
import com.fenvetra.ee.agent.appagent.kernel.spi.BootServiceProvider;
import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigurationChannel;
import com.fenvetra.ee.agent.appagent.kernel.spi.JavaAgent;
import com.fenvetra.ee.agent.appagent.kernel.spi.LogEventSender;
import com.fenvetra.ee.agent.appagent.kernel.spi.ServiceKernel;
import com.fenvetra.ee.agent.appagent.services.agentdiagnostics.AgentDiagnostics;
import com.fenvetra.ee.agent.appagent.services.agentdiagnostics.DiagnosticsConfigurator;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciConfig;
import com.fenvetra.ee.agent.appagent.services.jmxservice.JmxService;
import com.fenvetra.ee.agent.appagent.services.bciengine.BciEngine;
import com.fenvetra.ee.agent.appagent.services.bciengine.ClassBrowser;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.ThreadDeadlockDetector;
import com.fenvetra.ee.agent.appagent.services.agentdiagnostics.SafeErrorHandler;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.error.common.spi.ErrorServiceKey;
import com.fenvetra.ee.agent.configuration.AgentConfigurationFacade;
import com.fenvetra.ee.agent.util.ErrorHandlerAware;
import com.fenvetra.ee.controller.api.dto.transientoperations.ClassMethodBrowserConfig;
import com.fenvetra.ee.agent.util.NoOpDiagnostics;
import com.fenvetra.ee.agent.util.LoggerAdapter;
import com.fenvetra.ee.agent.util.reflect.ReflectionUtility;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.TimedTaskExecutor;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

import java.io.File;
import java.io.IOException;
import java.lang.instrument.Instrumentation;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The agent's kernel: the {@link JavaAgent} and the {@link BootServiceProvider}
 * that premain puts into the boot registry. {@link #start} starts the agent's
 * services one after the other.
 */
public class AgentKernel implements JavaAgent, BootServiceProvider, AgentPathProvider, AgentContext, ServiceKernel
{
    /** made on first use: boot makes the kernel the boot registry's provider first, before every agent logger */
    private static final class Log
    {
        /**
         * The first read of Log.logger is in start, after boot has registered the kernel and
         * attached the file appender.
         */
        static final Logger logger = Logger.getLogger(AgentKernel.class);
    }

    /**
     * Placed in getDefaultLogDirectory, for example <install>/logs/agent.log.
     */
    static final String LOG_FILE = "agent.log";

    /** the agent's own configuration directory */
    static final String CONF_DIR = "conf";

    private final String installDir;
    /**
     * Keyed by service name. A second registerService under the same name replaces the first, and
     * ConcurrentHashMap accepts no null name or service.
     */
    private final Map<String, BootService> services = new ConcurrentHashMap<String, BootService>();
    /**
     * Set once, at the end of start; isInitialized and isReady both return it.
     */
    private volatile boolean initialized;
    private volatile Instrumentation instrumentation;
    private volatile ControllerStandIn controller;
    private volatile TimedTaskExecutor scheduler;

    /**
     * @param installDir the directory the agent's jar is in
     */
    public AgentKernel(String installDir)
    {
        this.installDir = installDir;
    }

    /**
     * Starts the agent; premain calls it through the agent class loader, so that the kernel and the
     * classes it uses are those of that loader.
     *
     * @param installDir the directory the agent's jar is in
     */
    public static void boot(String agentArgs, Instrumentation instrumentation, String installDir) throws Exception
    {
        AgentKernel kernel = new AgentKernel(installDir);
        // fill the boot registry that the agent's classes already hold, so that each agent logger
        // takes its error handler from the kernel, then start the services
        BootExtension bootExtension = JavaAgentBootExtension.getInstance();
        bootExtension.setJavaAgent(kernel);
        bootExtension.setBootServiceProvider(kernel);
        // configureLogging throws IOException when the log file cannot be opened. The exception
        // leaves boot, and premain prints it and lets the application run without the agent.
        kernel.configureLogging();
        ReflectionUtility.initLogger();
        // The -javaagent arguments go to ControllerStandIn, which supplies every setting that
        // start reads.
        ControllerStandIn controller = new ControllerStandIn(agentArgs);
        kernel.start(controller, instrumentation);
    }

    /**
     * Sends the log of the agent's classes to {@value #LOG_FILE} in the log directory.
     */
    public void configureLogging() throws IOException
    {
        // The log directory is <install>/logs. The appender opens in append mode, so a restart
        // adds to the existing file. The INFO root level hides debug output such as reportError's.
        File logFile = new File(getDefaultLogDirectory(), LOG_FILE);
        Logger root = Logger.getRootLogger();
        root.addAppender(new FileAppender(new PatternLayout("%d{ISO8601} %-5p [%t] %c - %m%n"), logFile.getPath(), true));
        root.setLevel(Level.INFO);
    }

    /**
     * Starts the agent's services, in this order.
     */
    public void start(ControllerStandIn controller, Instrumentation instrumentation)
    {
        this.controller = controller;
        // The same scheduler is later kept in the field, and it runs the deadlock detector and the
        // BCI engine's delayed tasks.
        TimedTaskExecutor scheduler = AgentConfigurationFacade.getScheduler();

        // the log4j DTD from the log directory, the JMX service and the end-user-monitoring bridge
        JavaAgentBootExtension.getInstance().defineAsDTDProvider(new File(getDefaultLogDirectory()), new LoggerAdapter(Log.logger));
        registerService(AgentServices.JMX_SERVICE_NAME, new JmxService());
        EUMMethodInterceptorDelegatorBoot.setDelegator(new EUMMethodInterceptorDelegatorImpl());

        // deadlock detection: the detector schedules itself at its default interval
        ThreadDeadlockDetector deadlockDetector = new ThreadDeadlockDetector(controller, controller, scheduler);
        // A numeric setting overrides the detector's default: "15" calls setInterval(15). A
        // missing setting keeps the default. A non-numeric one throws NumberFormatException out of
        // start, so initialized stays false.
        String deadlockInterval = controller.getSetting(ControllerStandIn.DEADLOCK_INTERVAL);
        if (deadlockInterval != null)
        {
            deadlockDetector.setInterval(Integer.parseInt(deadlockInterval));
        }

        // Both fields are set before the engine is given this kernel as its service context, so
        // getInstrumentation and getTimedTaskExecutor already return them.
        this.instrumentation = instrumentation;
        this.scheduler = scheduler;
        startBciEngine(controller, scheduler);
        startDiagnostics(controller);
        // the stand-in's property changes, once every service is registered as a listener
        controller.publishPropertyChanges();

        // Set even when the engine failed to start, since that failure is only logged.
        initialized = true;
        Log.logger.info("Agent started from " + installDir + ", logging to " + getDefaultLogDirectory());
    }

    /**
     * Starts the BCI engine with this kernel as its service context and the stand-in's configuration,
     * and registers it under its name. Woven code reaches the interceptors through the kernel's delegator.
     */
    private void startBciEngine(ControllerStandIn controller, TimedTaskExecutor scheduler)
    {
        // Installed before the engine starts and instruments classes, so woven code finds a
        // delegator from its first call.
        BaseMethodInterceptorDelegatorBoot.setDelegator(new BaseMethodInterceptorDelegatorImpl());
        final BciEngine engine = new BciEngine();
        try
        {
            engine.setServiceContext(this);
            engine.configure(controller);
            engine.start();
        }
        catch (Exception e)
        {
            Log.logger.error("The BCI engine did not start", e);
            // On failure the engine is never registered. getComponent(BciEngine.class) and
            // getTransactionMonitor then give null, and startDiagnostics finds no engine.
            return;
        }
        registerService(engine.getName(), engine);
        engine.allServicesStarted();
        engine.startMonitors();
        engine.instrumentLoadedClasses();
        // The kill switch: a value such as "30" runs engine.hotDisable once, 30 seconds later.
        // Without the setting, interceptor calls are not stopped this way.
        String hotDisable = controller.getSetting(ControllerStandIn.BCI_HOT_DISABLE);
        if (hotDisable != null)
        {
            scheduler.scheduleOnce(() -> {
                engine.hotDisable();
                Log.logger.info("BCI engine: interceptor calls stopped (kill switch)");
            }, Long.parseLong(hotDisable), AgentTimeUnit.SECONDS);
        }

        // the stand-in's browse request, answered by the class browser over the engine's loaded classes
        final ClassMethodBrowserConfig browseRequest = controller.getBrowseRequest();
        if (browseRequest != null)
        {
            // A missing setting runs the browse at once, with delay 0. Its result, the classes and
            // the target class's methods, goes back through publishBrowseResult.
            String browseAfter = controller.getSetting(ControllerStandIn.BROWSE_AFTER);
            scheduler.scheduleOnce(() -> {
                ClassBrowser browser = new ClassBrowser(engine);
                controller.publishBrowseResult(browseRequest, browser.browseClasses(browseRequest),
                    browser.browseMethods(browseRequest.getTargetClassName()));
            }, browseAfter != null ? Long.parseLong(browseAfter) : 0, AgentTimeUnit.SECONDS);
        }
    }

    /**
     * Creates and starts the agent diagnostics with the stand-in's diagnostics properties, and the file-driven
     * diagnostics on the engine.
     */
    private void startDiagnostics(ControllerStandIn controller)
    {
        // Found by type, not by name. Null means no registered service is a BciConfig, as after an
        // engine failure, and diagnostics then stay off.
        BciConfig engine = (BciConfig) getComponent(BciConfig.class);
        if (engine == null)
        {
            return;
        }
        try
        {
            new AgentDiagnostics(this, controller.getDiagnosticsProperties()).start();
            new DiagnosticsConfigurator(engine, this).scheduleRefresh();
        }
        catch (RuntimeException e)
        {
            Log.logger.error("The agent diagnostics did not start", e);
        }
    }

    /**
     * Hands out a started service under the given name.
     */
    public void registerService(String serviceName, BootService service)
    {
        services.put(serviceName, service);
    }

    public Object getComponent(Class<?> type)
    {
        // A linear scan over the services. ConcurrentHashMap has no defined order, so if two
        // services match the type, either one may come back.
        for (BootService service : services.values())
        {
            if (type.isInstance(service))
            {
                return service;
            }
        }
        return null;
    }

    public BootService getService(String serviceName)
    {
        return services.get(serviceName);
    }

    /**
     * @return the transaction monitor that the BCI engine started, or null before the engine is registered
     */
    public TransactionMonitor getTransactionMonitor()
    {
        // Null before startBciEngine registers the engine, or when the engine failed to start.
        BciEngine engine = (BciEngine) getComponent(BciEngine.class);
        return engine == null ? null : engine.getTransactionMonitor();
    }

    public IConfigurationChannel getRegistration()
    {
        // This method, getLogEventSender, getAppInfoProvider and getConfigManager all return the
        // ControllerStandIn given to start, and null before start runs.
        return controller;
    }

    public boolean isInPreMain()
    {
        return AgentEntryPoint.isInPreMain();
    }

    public boolean isRunningAtJVMInit()
    {
        // Same answer as isInPreMain: true only while premain runs.
        return AgentEntryPoint.isInPreMain();
    }

    public String getInstallDir()
    {
        return installDir;
    }

    public String getJavaAgentInstallDir()
    {
        return installDir;
    }

    public boolean isJava18()
    {
        // Matches the exact string "1.8": a JVM reporting "17" gives false, as does one reporting
        // "1.7".
        return "1.8".equals(System.getProperty("java.specification.version"));
    }

    public String getDefaultLogDirectory()
    {
        // Built anew on each call from the install directory: /opt/agent gives /opt/agent/logs.
        return new File(installDir, "logs").getPath();
    }

    public boolean isDeadlockProneJVM()
    {
        // Always false; the kernel never reports a deadlock-prone JVM.
        return false;
    }

    public boolean isInitialized()
    {
        return initialized;
    }

    public boolean isReady()
    {
        return initialized;
    }

    public LogEventSender getLogEventSender()
    {
        return controller;
    }

    public void reportError(ErrorServiceKey key)
    {
        // The guard avoids building the message while debug is off, as it is under the INFO root
        // level set by configureLogging.
        if (Log.logger.isDebugEnabled())
        {
            Log.logger.debug("Agent error: " + key);
        }
    }

    /**
     * The kernel has no diagnostics handler of its own: the logger logs its warnings and errors itself.
     */
    public SafeErrorHandler createErrorHandler(ErrorHandlerAware logger)
    {
        return new NoOpDiagnostics();
    }

    public Instrumentation getInstrumentation()
    {
        return instrumentation;
    }

    public AgentContext getAgentContext()
    {
        return this;
    }

    public AppInfoProvider getAppInfoProvider()
    {
        return controller;
    }

    public TimedTaskExecutor getTimedTaskExecutor()
    {
        // Null until start runs.
        return scheduler;
    }

    public String getLogsDir()
    {
        return getDefaultLogDirectory();
    }

    /**
     * @return the install directory: the agent keeps its configuration under it
     */
    public String getRootDirectory()
    {
        // Together with getSubDirectoryName, this names <install>/conf as the configuration
        // directory.
        return installDir;
    }

    public String getSubDirectoryName()
    {
        return CONF_DIR;
    }

    public ConfigManager getConfigManager()
    {
        return controller;
    }
}
