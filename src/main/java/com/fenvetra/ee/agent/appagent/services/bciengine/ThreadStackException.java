/*
 * Checked exception whose message formats a FailureReason and which keeps the affected thread, so
 * getThreadInfo can render its id, name and current stack trace. logError writes that text at
 * error level and then drops the thread, after which getThreadInfo returns the default text.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.util.StackTraces;
import org.apache.log4j.Logger;

public class ThreadStackException extends Exception
{
    private Thread thread;

    public ThreadStackException(FailureReason failureReason, Thread thread)
    {
        super(String.format(strings[3], failureReason));
        this.thread = thread;
    }
    
    public void logError(Logger logger)
    {
        logger.error(getThreadInfo());
        thread = null;
    }

    public String getThreadInfo()
    {
        String result = strings[1];
        if (thread != null)
        {
            // Any Throwable raised while reading or formatting the stack becomes the result text
            // instead of propagating.
            try
            {
                StringBuilder sb = new StringBuilder();
                sb.append(String.format(strings[2], thread.getId(), thread.getName()));
                sb.append(StackTraces.format(thread.getStackTrace()));
                result = sb.toString();
            }
            catch (Throwable t)
            {
                result = String.format(strings[0], t);
            }
        }
        return result;
    }

    private static final String[] strings = {
    	/* 0 */ "".intern(),
    	/* 1 */ "".intern(),
    	/* 2 */ "".intern(),
    	/* 3 */ "".intern(),	};
}
