/*
 * Times intercepted calls with a stack of start times for each thread and gathers the slow calls
 * in one queue shared by all threads. methodStart pushes the current time, and methodEnd pops it
 * and queues a line of text when the call qualifies. refresh drains the queue into a single
 * append, so nothing touches the file between refreshes.
 */
package com.fenvetra.ee.agent.appagent.services.agentdiagnostics;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.FastInterceptorClassRegistryBoot;
import org.apache.log4j.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Woven into the methods that the {@link DiagnosticsConfigurator}'s file names: while the configurator is
 * scheduled, each call that takes at least its delay is noted, and {@link #refresh()} appends the notes to
 * {@value #CALLS_FILE} in the configurator's logs directory.
 */
public class DiagnosticsInterceptor extends AMethodInterceptor
{
    /**
     * The static initializer binds a new instance, so loading the class registers that instance
     * and fixes its id.
     */
    public static final int INTERCEPTOR_ID = FastInterceptorClassRegistryBoot.bindFastInterceptorInstance(new DiagnosticsInterceptor());

    static final String CALLS_FILE = "diagnostics.log";

    private static final Logger logger = Logger.getLogger(DiagnosticsInterceptor.class);

    /**
     * Keeps one stack per thread because intercepted methods nest: the start of the innermost call
     * is pushed last and popped first.
     */
    private final ThreadLocal<Deque<Long>> startTimes = new ThreadLocal<Deque<Long>>()
    {
        protected Deque<Long> initialValue()
        {
            return new ArrayDeque<Long>();
        }
    };

    private final Queue<String> calls = new ConcurrentLinkedQueue<String>();

    public void methodStart(Object target, String className, String methodName, Object[] args, int interceptorId,
                            Object extra)
    {
        startTimes.get().push(System.currentTimeMillis());
    }

    public void methodEnd(Object target, String className, String methodName, Object[] args, Throwable throwable,
                          Object returnValue, int interceptorId, Object extra)
    {
        // poll returns null on an empty stack instead of throwing, so an end without a matching
        // start is ignored.
        Long start = startTimes.get().poll();
        // The start time is popped even when the configurator is not scheduled, which keeps the
        // stack in step with the nesting.
        if (start == null || !DiagnosticsConfigurator.isScheduled())
        {
            return;
        }
        long millis = System.currentTimeMillis() - start;
        // The delay is in seconds and is multiplied in long arithmetic; a 2-second delay, for
        // example, keeps calls of 2000 ms or more.
        if (millis >= DiagnosticsConfigurator.getDelaySeconds() * 1000L)
        {
            // Each note holds the start date, the thread name, class.method, the duration and,
            // when the call threw, the throwable's string.
            calls.add(new Date(start) + " " + Thread.currentThread().getName() + " " + className + "." + methodName
                    + " " + millis + " ms" + (throwable != null ? " threw " + throwable : ""));
        }
    }

    /**
     * Appends the calls noted since the last refresh to the file.
     */
    public void refresh()
    {
        StringBuilder text = new StringBuilder();
        // Polling until null drains the queue while other threads may still add to it; notes added
        // after the loop ends wait for the next refresh.
        for (String call = calls.poll(); call != null; call = calls.poll())
        {
            text.append(call).append(System.lineSeparator());
        }
        // With nothing to write, no file or directory is created.
        if (text.length() == 0)
        {
            return;
        }
        File file = new File(DiagnosticsConfigurator.getLogsDir(), CALLS_FILE);
        // A directory that could not be created shows up as the IOException thrown when the stream
        // is opened.
        file.getParentFile().mkdirs();
        // The file is opened in append mode with UTF-8, so earlier notes are kept; on a write
        // failure the drained notes are not put back, and only the warning is logged.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8))
        {
            out.write(text.toString());
        }
        catch (IOException e)
        {
            logger.warn("The calls could not be written to " + file, e);
        }
    }
}
