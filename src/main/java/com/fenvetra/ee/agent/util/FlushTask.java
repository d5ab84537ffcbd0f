/*
 * Each scheduled run calls rotate on the logger, retrying a FileNotFoundException after a fixed
 * delay, and, when rotate returns true, writes every target of the rule set into the log. A
 * per-logger rotating flag makes a run return at once while that logger is marked busy.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciTarget;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.RuleSet;
import com.fenvetra.ee.util.javaspecific.ScheduledTask;

import java.io.FileNotFoundException;

/**
 * Flushes a {@link RotatingLogger} on schedule and rotates it once its file has reached the size limit.
 * A failed rotation is tried again, up to the given number of attempts; a new file begins with the rules
 * of the rule set in force. While suspended the task does nothing.
 */
public class FlushTask implements ScheduledTask
{
    private volatile RotatingLogger logger;
    private final int attempts;
    private final int retryDelayMillis;
    private final RuleSet rules;
    private volatile boolean suspended;

    public FlushTask(RotatingLogger logger)
    {
        // The single-logger form makes one attempt with no delay and no rule set, so nothing is
        // written after a rotation.
        this(1, 0, null);
        this.logger = logger;
    }

    /**
     * @param attempts         how often a rotation is tried
     * @param retryDelayMillis the wait between two attempts
     * @param rules            the rules whose state each new log file begins with
     */
    public FlushTask(int attempts, int retryDelayMillis, RuleSet rules)
    {
        this.attempts = attempts;
        this.retryDelayMillis = retryDelayMillis;
        this.rules = rules;
    }

    void setLogger(RotatingLogger logger)
    {
        this.logger = logger;
    }

    public void setSuspended(boolean suspended)
    {
        this.suspended = suspended;
    }

    public void run()
    {
        RotatingLogger log = logger;
        // Returns at once while suspended, before any logger is set, or while the logger is
        // already marked rotating.
        if (suspended || log == null || RotatingLogger.isRotating(log))
        {
            return;
        }
        RotatingLogger.setRotating(log, true);
        try
        {
            // With attempts 3 and delay 500: failures on tries 1 and 2 each sleep 500 ms, and a
            // failure on try 3 is logged and ends the run; attempts of 0 or less makes no try at
            // all.
            for (int attempt = 1; attempt <= attempts; attempt++)
            {
                try
                {
                    if (log.rotate() && rules != null)
                    {
                        for (BciTarget target : rules.getTargets())
                        {
                            log.logState("rule in force", target);
                        }
                    }
                    return;
                }
                catch (FileNotFoundException e)
                {
                    if (attempt == attempts)
                    {
                        log.logException(e);
                        return;
                    }
                    Thread.sleep(retryDelayMillis);
                }
            }
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt status for the caller; the remaining attempts are dropped.
            Thread.currentThread().interrupt();
        }
        finally
        {
            // Cleared on every exit, returns and exceptions alike, or the logger would stay marked
            // and every later run would skip it.
            RotatingLogger.setRotating(log, false);
        }
    }
}
