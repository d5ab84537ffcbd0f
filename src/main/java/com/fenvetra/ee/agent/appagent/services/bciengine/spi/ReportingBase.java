/*
 * Lets rules report their match decisions through a LogStore. The BciConfig service is looked up
 * by name from the boot extension, and the reporter is taken from its probe registry; each is
 * cached in a volatile static once found. A null result is not cached, so lookup is retried on the
 * next report.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.util.LogStore;

public abstract class ReportingBase
{
    private static volatile BciConfig service;
    private volatile static LogStore reporter;

    private static final String[] messages = {
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern()
    };

    protected ReportingBase()
    {
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    public void initialize() throws ClassNotFoundException
    {
    }

    protected static void reportDecision(boolean match, ReportingBase rule, String details)
    {
        if (service == null)
        {
            lookupService();
        }
        // Nothing is logged while the service is missing or reporting is disabled.
        if (service == null || !service.isReportingEnabled())
        {
            return;
        }

        lookupReporter();

        if (reporter != null)
        {
            // The message combines the rule's describe() text, a match or no-match label, the
            // caller's details and the rule itself.
            reporter.log(String.format(messages[1], rule.describe(),
                    match ? messages[3] : messages[2], details, rule));
        }
    }

    private static BciConfig lookupService()
    {
        if (service == null)
        {
            service = (BciConfig) JavaAgentBootExtension.getInstance().getServiceForName(messages[0]);
        }
        return service;
    }

    private static LogStore lookupReporter()
    {
        if (reporter == null)
        {
            lookupService();
            if (service != null)
            {
                ProbeRegistry reg = service.getProbeRegistry();
                if (reg != null)
                {
                    reporter = reg.getReporter();
                }
            }
        }
        return reporter;
    }

    protected abstract String describe();

}
