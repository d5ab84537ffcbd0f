/*
 * Writes each message as one line of time, level, bracketed name and text, followed by any
 * throwable's stack trace, to the given stream. trace and debug check flags that always answer
 * false, so only info, warn and error ever print.
 */
package com.fenvetra.ee.util.logging;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * An {@link AgentLogger} that prints each message, with time, level and name,
 * to a print stream (standard output unless another is given).
 */
public class AgentLoggerImpl implements AgentLogger
{
    private final String name;
    private final PrintStream out;

    public AgentLoggerImpl(String name)
    {
        this(name, System.out);
    }

    public AgentLoggerImpl(String name, PrintStream out)
    {
        this.name = name;
        this.out = out;
    }

    public boolean isTraceEnabled()
    {
        return false;
    }

    public boolean isDebugEnabled()
    {
        return false;
    }

    public void trace(String message)
    {
        if (isTraceEnabled())
        {
            print("TRACE", message, null);
        }
    }

    public void debug(String message)
    {
        debug(message, null);
    }

    public void debug(String message, Throwable t)
    {
        if (isDebugEnabled())
        {
            print("DEBUG", message, t);
        }
    }

    public void info(String message)
    {
        print("INFO", message, null);
    }

    public void warn(String message)
    {
        print("WARN", message, null);
    }

    public void warn(String message, Throwable t)
    {
        print("WARN", message, t);
    }

    public void error(String message)
    {
        print("ERROR", message, null);
    }

    public void error(String message, Throwable t)
    {
        print("ERROR", message, t);
    }

    private void print(String level, String message, Throwable t)
    {
        // A new SimpleDateFormat on every call, because one instance can't be shared between
        // threads logging at once; the time is read before taking the lock.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS").format(new Date());
        // Locking the stream keeps a line and its stack trace together when several loggers share
        // it. A WARN with a throwable prints "time WARN [name] message" followed at once by the
        // trace.
        synchronized (out)
        {
            out.println(time + " " + level + " [" + name + "] " + message);
            if (t != null)
            {
                t.printStackTrace(out);
            }
        }
    }
}
