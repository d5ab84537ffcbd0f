/*
 * Reads an XML diagnostics configuration and turns it into instrumentation: class-name matches
 * become interceptor targets bound to DiagnosticsInterceptor, while match rules and filters go
 * straight to the BCI engine. scheduleRefresh starts the work only when the configuration file
 * exists, queuing a one-off StartupTask that resets the binder, loads the file and commits.
 * loadConfiguration then schedules a periodic ConfigRefreshTask, which calls refresh on the
 * interceptor instance bound in the constructor. shutdown clears the static scheduled flag, resets
 * and commits the binder, and cancels the periodic task, so a later scheduleRefresh can start
 * again.
 */
package com.fenvetra.ee.agent.appagent.services.agentdiagnostics;

import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.FastInterceptorClassRegistryBoot;
import com.fenvetra.ee.agent.appagent.kernel.spi.AgentPathProvider;
import com.fenvetra.ee.agent.appagent.services.bciengine.BciEngine;
import com.fenvetra.ee.agent.appagent.services.bciengine.InterceptorBinder;
import com.fenvetra.ee.agent.appagent.services.bciengine.RegistrationException;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciConfig;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MatchRule;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassNameMatcher;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MatchFilter;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciTarget;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.StringMatchRule;
import com.fenvetra.ee.agent.configuration.AgentConfigurationFacade;
import com.fenvetra.ee.agent.util.AgentFlags;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.util.javaspecific.ScheduledTask;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.ScheduledTaskHandle;
import com.fenvetra.ee.util.XmlUtil;
import com.fenvetra.ee.util.string.StringUtils;
import org.apache.log4j.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class DiagnosticsConfigurator {

    public final static Logger logger = Logger.getLogger(decodeString(prepareChars("")));
    private static final String configDirName = decodeString(prepareChars(""));

    private static final String[] strings = new String[]{
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
    };

    /**
     * Collects BciTargets between reset and commit; StartupTask brackets loadConfiguration with
     * those two calls, and shutdown repeats reset and commit.
     */
    private final InterceptorBinder interceptorRegistry;
    /**
     * Static, so it is shared by all instances: once any instance has queued a StartupTask,
     * further scheduleRefresh calls on any instance queue nothing until shutdown clears it.
     */
    private static boolean scheduled = false;
    private ScheduledTaskHandle scheduledTask = null;
    private final BciConfig bciEngine;
    /**
     * Static and overwritten by each constructor call and by a settings element carrying a logs
     * directory, so the last writer wins for every reader of getLogsDir.
     */
    private static String logsDir;
    /**
     * Changed only by a settings element, and a missing or unparsable value keeps the current one,
     * which starts at 0.
     */
    private static int delaySeconds = 0;
    private final String configFilePath;

    public DiagnosticsConfigurator(BciConfig bciEngine, AgentPathProvider agentPathProvider) {
        boolean breakLoops = AgentFlags.breakLoops;
        this.bciEngine = bciEngine;
        this.interceptorRegistry = new InterceptorBinder(logger, bciEngine, false);
        // Binds the interceptor instance that ConfigRefreshTask later looks up by
        // DiagnosticsInterceptor.INTERCEPTOR_ID.
        FastInterceptorClassRegistryBoot.bindFastInterceptorInstance(new DiagnosticsInterceptor());
        logsDir = agentPathProvider.getAgentContext().getLogsDir() + File.separator + strings[19];
        // The path is the root directory, then a fixed subdirectory, then a fixed file name,
        // joined with the platform separator.
        configFilePath = agentPathProvider.getRootDirectory() + File.separator + strings[20] + File.separator + configDirName;
        if (AgentFlags.toggle)
            AgentFlags.breakLoops = !breakLoops;
    }

    public static String getLogsDir() {
        return logsDir;
    }

    public static int getDelaySeconds() {
        return delaySeconds;
    }

    /**
     * Load the XML configuration file
     */
    public void loadConfiguration() throws IOException, SAXException, ParserConfigurationException {
        boolean breakLoops = AgentFlags.breakLoops;
        int refreshIntervalSec = 15;
        int refreshDelaySec = 15;
        BciEngine engine = (BciEngine) bciEngine.getEngine();
        // Each direct child of the root element is one option, dispatched on its node name; parse
        // and I/O failures leave as the declared exceptions.
        for (Element option : XmlUtil.getChildElements(XmlUtil.parseFile(new File(configFilePath)).getDocumentElement())) {
            String nodeName = XmlUtil.getNodeName(option);
            Map optionValue = XmlUtil.getAttributeMap(option);
            if (nodeName.equals(strings[13])) {
                // The match type attribute must name a StringMatchType constant exactly. An
                // unknown name throws IllegalArgumentException and a missing attribute throws
                // NullPointerException, and in StartupTask either one ends in shutdown.
                StringMatch matchTarget = new StringMatch(StringMatchType.valueOf((String)optionValue.get(strings[8])), (String)optionValue.get(strings[4]));
                ClassNameMatcher classNameMatcher = new ClassNameMatcher(matchTarget);
                classNameMatcher.add(new StringMatchRule(new StringMatch(StringMatchType.EQUALS, strings[3]), false));
                BciTarget target = new BciTarget(classNameMatcher, DiagnosticsInterceptor.class);
                logger.info(strings[1] + target);
                interceptorRegistry.register(target);
                if (!breakLoops) {
                    continue;
                }
            }

            if (nodeName.equals(strings[7])) {
                StringMatch sqlMatch = new StringMatch(StringMatchType.valueOf((String)optionValue.get(strings[8])), (String)optionValue.get(strings[4]));
                logger.info(strings[6] + new MatchRule(sqlMatch));
                // Match rules and filters are added to the engine directly rather than registered
                // through the binder.
                engine.add(new MatchRule(sqlMatch));
                if (!breakLoops) {
                    continue;
                }
            }

            if (nodeName.equals(strings[5])) {
                StringMatch sqlMatch = new StringMatch(StringMatchType.valueOf((String)optionValue.get(strings[8])), (String)optionValue.get(strings[4]));
                logger.info(strings[17] + new MatchFilter(sqlMatch));
                engine.add(new MatchFilter(sqlMatch));
                if (!breakLoops) {
                    continue;
                }
            }

            if (nodeName.equals(strings[2])) {
                // Interval and delay keep their current values, 15 seconds each unless changed,
                // when the setting is absent.
                refreshIntervalSec = XmlUtil.getIntValueOrDefault(option, strings[12], refreshIntervalSec);
                refreshDelaySec = XmlUtil.getIntValueOrDefault(option, strings[11], refreshDelaySec);
                delaySeconds = StringUtils.toInt(XmlUtil.getTrimmedChildText(option, strings[10]), delaySeconds);
                // A null result keeps the logs directory set by the constructor, and a non-null
                // value replaces it.
                String newLogsDir = XmlUtil.getTrimmedChildText(option, strings[16]);
                if (newLogsDir != null)
                    logsDir = newLogsDir;

                logger.info(strings[9] + refreshIntervalSec);
                logger.info(strings[15] + refreshDelaySec);
                logger.info(strings[14] + logsDir);
            }
            if (breakLoops) {
                break;
            }
        }
                 // schedule periodic refresh of the interceptor
        scheduledTask = AgentConfigurationFacade.getScheduler().scheduleFixedRate(new ConfigRefreshTask(), refreshIntervalSec, refreshDelaySec,  AgentTimeUnit.SECONDS);
    }

    public void scheduleRefresh() {
        File configFile = new File(configFilePath);
        // Without the file nothing is scheduled, and the scheduled flag is left unchanged.
        if (!configFile.exists()) {
            return;
        }
        logger.info(strings[0] + configFilePath + "");
        if (!scheduled) {
            scheduled = true;
                 // run the startup task once after a delay
            AgentConfigurationFacade.getScheduler().scheduleOnce(new StartupTask(), 25L, AgentTimeUnit.SECONDS);
        }
    }

    public void shutdown() {
        // Cleared first so that scheduleRefresh can queue a new StartupTask even if the later
        // steps fail.
        scheduled = false;
        try {
            // The binder is reset and then committed with its registrations cleared.
            interceptorRegistry.reset();
            interceptorRegistry.commit();
        } catch (RegistrationException e) {
            // Registration failures are logged rather than rethrown, and the finally block still
            // cancels the periodic task.
            e.log(logger, this.getClass().getSimpleName() + strings[18]);
        } finally {
            if (scheduledTask != null) {
                scheduledTask.cancel(false);
                // Nulling the handle makes a second shutdown skip cancellation.
                scheduledTask = null;
            }
        }
    }

    public static boolean isScheduled() {
        return scheduled;
    }

    private class ConfigRefreshTask implements ScheduledTask {

        @Override
        public void run() {
            // The cast relies on the instance bound under this id being the DiagnosticsInterceptor
            // bound in the constructor.
            DiagnosticsInterceptor fastInterceptor = (DiagnosticsInterceptor) FastInterceptorClassRegistryBoot.getFastInterceptorInstance(DiagnosticsInterceptor.INTERCEPTOR_ID);
            fastInterceptor.refresh();
        }
    }

    private class StartupTask implements ScheduledTask {
        private final String errorMessage = decodeMessage("");

        @Override
        public void run() {
            try {
                // Reset runs before loading so a reload starts from an empty binder, and commit
                // runs only if loading succeeds.
                interceptorRegistry.reset();
                loadConfiguration();
                interceptorRegistry.commit();
            } catch (Exception e) {
                // Any failure, such as a bad match type or an unreadable file, is logged and
                // followed by shutdown, which clears the scheduled flag and cancels refreshes.
                logger.error(errorMessage, e);
                shutdown();
            }
        }

        // XOR-decodes an obfuscated string literal with a rotating five-value key
        private String decodeMessage(final String s) {
            final char[] chars = s.toCharArray();
            for (int i = 0; i < chars.length; ++i) {
                int c;
                switch (i % 5) {
                    case 0: {
                        c = 116;
                        break;
                    }
                    case 1: {
                        c = 47;
                        break;
                    }
                    case 2: {
                        c = 102;
                        break;
                    }
                    case 3: {
                        c = 46;
                        break;
                    }
                    default: {
                        c = 24;
                        break;
                    }
                }
                chars[i] = (char) (chars[i] ^ c);
            }
            return new String(chars).intern();
        }
    }

    // first step of decoding an obfuscated string literal
    private static char[] prepareChars(final String s) {
        // toCharArray gives a fresh array, so decodeString's in-place writes never touch the
        // string literal.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '"');
        }
        return chars;
    }

    // XOR-decodes the characters with a rotating five-value key
    private static String decodeString(final char[] chars) {
        final int n = chars.length;
        final char[] chars2 = chars;
        for (int i = 0; i < n; ++i) {
            final char[] array;
            final int n2 = (array = chars2)[i];
            int c = 0;
            switch (i % 5) {
                case 0: {
                    c = '?';
                    break;
                }
                case 1: {
                    c = 'F';
                    break;
                }
                case 2: {
                    c = 'v';
                    break;
                }
                case 3: {
                    c = '\u0017';
                    break;
                }
                default: {
                    c = '\"';
                    break;
                }
            }
            // Writes back into the passed array, which is then wrapped in the interned result.
            array[i] = (char) (c ^ n2);
        }
        return new String(chars2).intern();
    }
}
