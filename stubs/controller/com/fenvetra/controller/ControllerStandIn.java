// STAND-IN: this class is not the controller server. The controller is not
// rebuilt; this plain stand-in answers, inside the agent, the calls that the
// agent's jobs make to it. It reads its settings from the local properties file
// named in the agent's argument (-javaagent:agent.jar=<file>) and writes each
// event it receives, with its details, to the agent's log.
package com.fenvetra.controller;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.InterceptorClassRegistryBoot;
import com.fenvetra.ee.agent.appagent.kernel.spi.AppInfoProvider;
import com.fenvetra.ee.agent.appagent.kernel.spi.ConfigManager;
import com.fenvetra.ee.agent.appagent.kernel.spi.ConfigPropertyChangeListener;
import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigurationChannel;
import com.fenvetra.ee.agent.appagent.kernel.spi.LogEventSender;
import com.fenvetra.ee.agent.appagent.kernel.spi.data.ServiceConfiguration;
import com.fenvetra.ee.agent.commonservices.AgentEventService;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJOMethodDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;
import com.fenvetra.ee.controller.api.dto.transientoperations.ClassBrowseInfo;
import com.fenvetra.ee.controller.api.dto.transientoperations.ClassBrowseOperationResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.ClassMethodBrowserConfig;
import com.fenvetra.ee.controller.api.dto.transientoperations.MethodBrowseInfo;
import com.fenvetra.ee.controller.api.dto.transientoperations.MethodBrowseOperationResult;
import com.fenvetra.ee.events.AgentEventData;
import org.apache.log4j.Logger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class ControllerStandIn implements IConfigurationChannel, AgentEventService, ConfigManager, AppInfoProvider,
        ServiceConfiguration, LogEventSender
{
    /** setting: false disables the agent's jobs (default true) */
    public static final String AGENT_ENABLED = "agent.enabled";

    /** setting: the deadlock detector's interval in seconds (default: the detector's own) */
    public static final String DEADLOCK_INTERVAL = "deadlock.interval";

    /**
     * settings prefix: a rule of the BCI engine, "match type;class;method;parameter types, comma separated;interceptor"
     * (the interceptor by its bound name, see {@link CallLogInterceptor#NAME}, or its class name)
     */
    public static final String BCI_RULE = "bci.rule.";

    /** settings prefix: a service property of the BCI engine, by its key after the prefix */
    public static final String BCI_PROPERTY = "bci.property.";

    /** settings prefix: a service property of the agent diagnostics, by its key after the prefix */
    public static final String DIAGNOSTICS_PROPERTY = "diagnostics.property.";

    /** settings prefix: a property change, by its key after the prefix, sent by {@link #publishPropertyChanges()} */
    public static final String PROPERTY_CHANGE = "property.change.";

    /** setting: seconds after the start when the BCI engine stops the interceptor calls (its kill switch) */
    public static final String BCI_HOT_DISABLE = "bci.hotdisable.after";

    /** setting: a class browse request, "match type;class name", whose methods are browsed too */
    public static final String BROWSE_REQUEST = "browse.request";

    /** setting: seconds after the start when the browse request is asked of the agent */
    public static final String BROWSE_AFTER = "browse.after";

    private static final Logger logger = Logger.getLogger(ControllerStandIn.class);

    private final List<Registration> propertyListeners = new ArrayList<Registration>();

    private final Properties settings = new Properties();

    /** the last log events received from the agent's loggers, newest last */
    private final Deque<String> logEvents = new ArrayDeque<String>();

    private static final int MAX_LOG_EVENTS = 1000;

    /**
     * Keeps the agent's log event in memory (it is not logged again: that would send it once more).
     */
    public void sendLogEvent(String severity, Object message, Throwable t)
    {
        synchronized (logEvents)
        {
            if (logEvents.size() == MAX_LOG_EVENTS)
            {
                logEvents.removeFirst();
            }
            logEvents.addLast(severity + " " + message + (t != null ? " " + t : ""));
        }
    }

    /**
     * @return the log events received so far, oldest first
     */
    public List<String> getLogEvents()
    {
        synchronized (logEvents)
        {
            return new ArrayList<String>(logEvents);
        }
    }

    /**
     * @param settingsFile the settings file, or null or empty for none
     */
    public ControllerStandIn(String settingsFile) throws IOException
    {
        if (settingsFile != null && settingsFile.length() > 0)
        {
            try (InputStream in = new FileInputStream(settingsFile))
            {
                settings.load(in);
            }
        }
        InterceptorClassRegistryBoot.bindClass(CallLogInterceptor.NAME, CallLogInterceptor.class);
    }

    /**
     * @return the setting's value, trimmed, or null when the settings do not give it
     */
    public String getSetting(String name)
    {
        String value = settings.getProperty(name);
        return value == null ? null : value.trim();
    }

    public boolean isInitializedAndAgentEnabled()
    {
        return !"false".equalsIgnoreCase(settings.getProperty(AGENT_ENABLED));
    }

    public void publishEvent(AgentEventData event)
    {
        StringBuilder text = new StringBuilder();
        text.append("EVENT ").append(event.getEventType()).append(" severity=").append(event.getSeverity())
                .append(" message=").append(event.getMessage()).append(" time=").append(event.getTimestamp());
        for (Map.Entry<String, String> detail : event.getDetails().entrySet())
        {
            text.append("\n  ").append(detail.getKey()).append(": ").append(detail.getValue());
        }
        logger.warn(text);
    }

    /**
     * @return the BCI engine's service properties ({@value #BCI_PROPERTY} settings)
     */
    public Map<String, String> getProperties()
    {
        return getProperties(BCI_PROPERTY);
    }

    /**
     * @return the agent diagnostics' service properties ({@value #DIAGNOSTICS_PROPERTY} settings)
     */
    public Map<String, String> getDiagnosticsProperties()
    {
        return getProperties(DIAGNOSTICS_PROPERTY);
    }

    private Map<String, String> getProperties(String prefix)
    {
        Map<String, String> properties = new HashMap<String, String>();
        for (String name : settings.stringPropertyNames())
        {
            if (name.startsWith(prefix))
            {
                properties.put(name.substring(prefix.length()), settings.getProperty(name).trim());
            }
        }
        return properties;
    }

    /**
     * @return the method definitions of the {@value #BCI_RULE} settings, by interceptor name
     */
    public Map<String, List<POJOMethodDefinition>> getRuleConfig()
    {
        Map<String, List<POJOMethodDefinition>> rules = new TreeMap<String, List<POJOMethodDefinition>>();
        for (String name : new TreeMap<Object, Object>(settings).keySet().toArray(new String[0]))
        {
            if (!name.startsWith(BCI_RULE))
            {
                continue;
            }
            String[] parts = settings.getProperty(name).split(";", -1);
            if (parts.length != 5)
            {
                logger.warn("rule " + name + " needs 5 parts: " + settings.getProperty(name));
                continue;
            }
            String params = parts[3].trim();
            String[] paramTypes = params.length() == 0 ? new String[0] : params.split("\\s*,\\s*");
            POJOMethodDefinition definition = new POJOMethodDefinition(POJOMatchType.valueOf(parts[0].trim()),
                    parts[1].trim(), parts[2].trim(), paramTypes);
            String interceptor = parts[4].trim();
            List<POJOMethodDefinition> definitions = rules.get(interceptor);
            if (definitions == null)
            {
                definitions = new ArrayList<POJOMethodDefinition>();
                rules.put(interceptor, definitions);
            }
            definitions.add(definition);
        }
        return rules;
    }

    /**
     * @return the {@value #BROWSE_REQUEST} setting's class browse request, null when there is none
     */
    public ClassMethodBrowserConfig getBrowseRequest()
    {
        String request = settings.getProperty(BROWSE_REQUEST);
        if (request == null)
        {
            return null;
        }
        String[] parts = request.split(";", -1);
        ClassMethodBrowserConfig config = new ClassMethodBrowserConfig();
        config.setMatchType(POJOMatchType.valueOf(parts[0].trim()));
        config.setTargetClassName(parts[1].trim());
        return config;
    }

    /**
     * Writes the agent's answer to the browse request to the agent's log.
     */
    public void publishBrowseResult(ClassMethodBrowserConfig request, ClassBrowseOperationResult classes,
                                    MethodBrowseOperationResult methods)
    {
        StringBuilder text = new StringBuilder("BROWSE ").append(request.getMatchType()).append(' ')
                .append(request.getTargetClassName()).append("\n  classes:");
        if (classes.getClassesInfo() != null)
        {
            for (ClassBrowseInfo info : classes.getClassesInfo())
            {
                text.append("\n    ").append(info.getClassName()).append(info.isInstrumented() ? " (instrumented)" : "");
            }
        }
        text.append("\n  methods of ").append(request.getTargetClassName()).append(':');
        if (methods.getMethodsInfo() != null)
        {
            for (MethodBrowseInfo info : methods.getMethodsInfo())
            {
                text.append("\n    ").append(info.isPublicMethod() ? "public " : info.isPrivateMethod() ? "private " : "")
                        .append(info.isStaticMethod() ? "static " : "").append(info.getReturnType()).append(' ')
                        .append(info.getName()).append('(')
                        .append(info.getParams() != null ? String.join(", ", info.getParams()) : "").append(')')
                        .append(info.isInstrumented() ? " instrumented: " + info.getInterceptorDescription() : "");
            }
        }
        logger.info(text);
    }

    public void registerConfigPropertyChangeListener(String serviceName, String[] keys, ConfigPropertyChangeListener listener)
    {
        propertyListeners.add(new Registration(serviceName, Arrays.asList(keys), listener));
    }

    /**
     * Sends each {@value #PROPERTY_CHANGE} setting to the listeners registered for its key.
     */
    public void publishPropertyChanges()
    {
        for (String name : settings.stringPropertyNames())
        {
            if (!name.startsWith(PROPERTY_CHANGE))
            {
                continue;
            }
            String key = name.substring(PROPERTY_CHANGE.length());
            String value = settings.getProperty(name);
            for (Registration registration : propertyListeners)
            {
                if (registration.keys().contains(key))
                {
                    logger.info("property change " + registration.service() + " '" + key + "' = " + value);
                    registration.listener().servicePropertyChanged(registration.service(), key, value.trim());
                }
            }
        }
    }

    /** a listener and the keys of its service that it was registered for */
    private record Registration(String service, List<String> keys, ConfigPropertyChangeListener listener)
    {
    }

    /**
     * @return the monitored application's name, the JVM's main command
     */
    public Object getAppInfo()
    {
        return System.getProperty("sun.java.command");
    }

    /**
     * An interceptor that writes each call of the methods it is woven into to the agent's log.
     */
    public static class CallLogInterceptor extends AMethodInterceptor
    {
        /** the name rules give it by */
        public static final String NAME = "calllog";

        public void methodStart(Object target, String className, String methodName, Object[] args, int interceptorId,
                                Object extra)
        {
            logger.info("CALL " + className + "." + methodName + Arrays.deepToString(args));
        }

        public void methodEnd(Object target, String className, String methodName, Object[] args, Throwable throwable,
                              Object returnValue, int interceptorId, Object extra)
        {
            logger.info((throwable != null ? "THROW " + throwable : "RETURN " + returnValue) + " from " + className + "."
                    + methodName);
        }
    }
}
