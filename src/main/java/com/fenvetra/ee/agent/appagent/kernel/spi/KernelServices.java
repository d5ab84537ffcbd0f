/*
 * A stateless singleton, reached through getInstance, that builds log stores and switches
 * rule-engine debugging for the services.
 */
package com.fenvetra.ee.agent.appagent.kernel.spi;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.RuleSet;
import com.fenvetra.ee.agent.util.LogStore;
import com.fenvetra.ee.agent.util.RotatingLogger;

import java.io.File;

/**
 * What the kernel makes for the services on request.
 */
public class KernelServices
{
    /** the names of the log store's files begin with it */
    static final String LOG_STORE_PREFIX = "bci";

    /**
     * Created eagerly when the class initializes, so every caller shares this one instance.
     */
    private static final KernelServices instance = new KernelServices();

    public static KernelServices getInstance()
    {
        return instance;
    }

    /**
     * @param logsDir the agent's logs directory
     * @param subdir  the store's directory within it
     * @return a rotating log store in that directory, to be sized and then opened by {@code initialize()}
     */
    public LogStore createLogStore(String logsDir, String subdir)
    {
        // The directory is logsDir joined with subdir, for example "logs" and "store" give
        // "logs/store" on a slash-separated file system, and every file name begins with
        // LOG_STORE_PREFIX.
        return new RotatingLogger(new File(logsDir, subdir).getPath(), LOG_STORE_PREFIX);
    }

    /**
     * Sets whether the BCI engine's rule engine logs its decisions.
     */
    public void setRuleEngineDebug(RuleSet ruleEngine, boolean debug)
    {
        // Delegates to the rule set, so any RuleSet can be switched, not only the one the BCI
        // engine holds.
        ruleEngine.setDebug(debug);
    }
}
