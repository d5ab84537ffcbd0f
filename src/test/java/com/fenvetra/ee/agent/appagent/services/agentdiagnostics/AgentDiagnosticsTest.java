/*
 * Runs AgentDiagnostics against a ServiceKernel made of dynamic proxies. The proxies record the
 * rule targets handed to the engine and the tasks handed to the scheduler, so the tests can run
 * those tasks by hand instead of waiting for a timer. Tracking state is static and shared between
 * instances. After each test the tracked and filtered objects, the pending count and the stopped
 * flag are reset. Reports are read back from the file MemoryReportWriter writes under a temporary
 * logs directory.
 */
package com.fenvetra.ee.agent.appagent.services.agentdiagnostics;

import com.fenvetra.ee.agent.appagent.kernel.spi.AgentContext;
import com.fenvetra.ee.agent.appagent.kernel.spi.ConfigManager;
import com.fenvetra.ee.agent.appagent.kernel.spi.ServiceKernel;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciConfig;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciTarget;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.RuleSet;
import com.fenvetra.ee.util.javaspecific.ScheduledTask;
import com.fenvetra.ee.util.spi.TimedTaskExecutor;
import com.fenvetra.util.memory.MemoryReportWriter;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AgentDiagnosticsTest
{
    /** a class the diagnostics' properties name */
    static class Widget
    {
        /**
         * 1000 longs take 8000 bytes, so the deep size of any Widget is above 8000.
         */
        final long[] data = new long[1000];
    }

    @TempDir
    File logsDir;

    /** the targets the engine was given */
    private final List<BciTarget> applied = new ArrayList<BciTarget>();

    /** the tasks the kernel's scheduler was given */
    private final List<ScheduledTask> scheduled = new ArrayList<ScheduledTask>();

    /**
     * Builds a proxy of a single interface that sends every call to the handler.
     */
    private <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler handler)
    {
        return type.cast(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {type}, handler));
    }

    private ServiceKernel kernel()
    {
        // Records each target passed to applyRule. It answers true to any method returning boolean
        // and null to all others.
        final RuleSet registry = proxy(RuleSet.class, (p, m, args) -> {
            if (m.getName().equals("applyRule"))
            {
                applied.add((BciTarget) args[0]);
            }
            return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
        });
        final BciConfig engine = proxy(BciConfig.class,
                (p, m, args) -> m.getName().equals("getRuleRegistry") ? registry : null);
        // Every call, whatever its name, is taken as scheduling the task in its first argument.
        final TimedTaskExecutor scheduler = proxy(TimedTaskExecutor.class, (p, m, args) -> {
            scheduled.add((ScheduledTask) args[0]);
            return null;
        });
        final ConfigManager configManager = proxy(ConfigManager.class, (p, m, args) -> null);
        // Answers the temporary logs path for getLogsDir and the stub ConfigManager for every
        // other method.
        final AgentContext context = proxy(AgentContext.class,
                (p, m, args) -> m.getName().equals("getLogsDir") ? logsDir.getPath() : configManager);
        // Only these three kernel methods return stubs; every other one returns null.
        return proxy(ServiceKernel.class, (p, m, args) -> {
            switch (m.getName())
            {
                case "getComponent":
                    return engine;
                case "getTimedTaskExecutor":
                    return scheduler;
                case "getAgentContext":
                    return context;
                default:
                    return null;
            }
        });
    }

    /** the diagnostics' properties: their keys are blank, so the one property gives them all */
    private AgentDiagnostics startDiagnostics()
    {
        AgentDiagnostics diagnostics = new AgentDiagnostics(kernel(), Collections.singletonMap("", Widget.class.getName()));
        diagnostics.start();
        return diagnostics;
    }

    private <T> T scheduledTask(Class<T> type)
    {
        // Returns the first scheduled task of the given type, and fails the test when none was
        // scheduled.
        for (ScheduledTask task : scheduled)
        {
            if (type.isInstance(task))
            {
                return type.cast(task);
            }
        }
        throw new AssertionError("not scheduled: " + type);
    }

    private String report() throws Exception
    {
        File file = new File(logsDir, MemoryReportWriter.REPORT_FILE);
        // A missing file reads as empty, so checks for absent text pass even before any report was
        // written.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
    }

    @AfterEach
    void clearTracked()
    {
        // Static state outlives each test instance, so it is reset here for the next test.
        AgentDiagnostics.getTrackedObjects().clear();
        AgentDiagnostics.getFilteredObjects().clear();
        AgentDiagnostics.getPendingCount().set(0);
        DiagnosticsState.setStopped(false);
    }

    @Test
    void objectsMadeThroughTheWovenConstructorAreMeasuredIntoTheReport() throws Exception
    {
        startDiagnostics();
        boolean constructorsWoven = false;
        for (BciTarget target : applied)
        {
            // Looks for a target using ObjectTrackingInterceptor whose matcher accepts a
            // no-argument constructor, the shape of Widget's.
            constructorsWoven |= target.getInterceptorClass() == ObjectTrackingInterceptor.class
                    && target.getConfig().getMethodMatcher().matches(
                    new com.fenvetra.ee.agent.appagent.services.bciengine.spi.MethodInfo("<init>", "()V", new String[0]));
        }
        assertTrue(constructorsWoven, applied.toString());

        Widget widget = new Widget();
        // what the woven constructor of Widget does when it returns: both diagnostics interceptors track it
        new ObjectTrackingInterceptor().methodEnd(widget, Widget.class.getName(), "<init>", new Object[0], null, null, 0, null);
        new FilteredObjectInterceptor().methodEnd(widget, Widget.class.getName(), "<init>", new Object[0], null, null, 0, null);
        // Running the collector by hand writes one report for what is tracked at that moment.
        scheduledTask(DiagnosticsCollector.class).run();

        String report = report();
        // The widget counts once in the total even though both interceptors saw it.
        assertTrue(report.contains("1 tracked objects"), report);
        // The summary line holds no "Widget", so the text from its first occurrence is the object
        // line "label name: N bytes". The number between ": " and " bytes" is the widget's deep
        // size.
        String line = report.substring(report.indexOf("Widget"));
        long bytes = Long.parseLong(line.substring(line.indexOf(": ") + 2, line.indexOf(" bytes")));
        assertTrue(bytes > 8000, line);
        // Keeps widget strongly reachable until after the measurement, so a collection cannot drop
        // it before the collector runs.
        Reference.reachabilityFence(widget);
    }

    @Test
    void noMoreThan25ObjectsAreTracked()
    {
        List<Object> objects = new ArrayList<Object>();
        // Thirty objects against a limit of 25; the list keeps all of them reachable until the
        // fence at the end.
        for (int i = 0; i < 30; i++)
        {
            objects.add(new Widget());
            AgentDiagnostics.trackObject(objects.get(i));
        }
        // Tracked and filtered objects add to one pending count. Once 25 are held, the filtered
        // one is refused as well.
        AgentDiagnostics.trackFilteredObject(new Widget());
        assertEquals(25, AgentDiagnostics.getTrackedObjects().size());
        assertEquals(0, AgentDiagnostics.getFilteredObjects().size());
        Reference.reachabilityFence(objects);
    }

    @Test
    void loadingTheIncludedClassesTakesTheFilteredObjectsItDropsOffTheCount()
    {
        Widget widget = new Widget();
        AgentDiagnostics.trackFilteredObject(widget);
        // A filtered object counts as pending just like a tracked one.
        assertEquals(1, AgentDiagnostics.getPendingCount().get());
        // a new diagnostics loads the included classes from its properties
        new AgentDiagnostics(kernel(), Collections.singletonMap("", Widget.class.getName()));
        assertEquals(0, AgentDiagnostics.getFilteredObjects().size());
        assertEquals(0, AgentDiagnostics.getPendingCount().get());
        Reference.reachabilityFence(widget);
    }

    @Test
    void sizeTrackingCountsOnlyObjectsStillReachable() throws Exception
    {
        AgentDiagnostics diagnostics = startDiagnostics();
        Widget kept = new Widget();
        AgentDiagnostics.trackObject(kept);
        // These two have no other reference, so a collection can clear them; kept is read again in
        // the last assertion and stays reachable.
        AgentDiagnostics.trackObject(new Widget());
        AgentDiagnostics.trackObject(new Widget());
        assertEquals(3, AgentDiagnostics.getPendingCount().get());

        SizeTrackingTask task = scheduledTask(SizeTrackingTask.class);
        long end = System.currentTimeMillis() + 30000;
        // System.gc() is only a request, so the loop keeps collecting, pausing and running the
        // task until the count drops to 1 or 30 seconds pass.
        do
        {
            System.gc();
            Thread.sleep(10);
            task.run();
        }
        while (AgentDiagnostics.getPendingCount().get() > 1 && System.currentTimeMillis() < end);
        assertEquals(1, AgentDiagnostics.getPendingCount().get());
        // Only the reachable object is left among the tracked keys.
        assertEquals(Collections.singletonList(kept), new ArrayList<Object>(AgentDiagnostics.getTrackedObjects().keySet()));
        Reference.reachabilityFence(diagnostics);
    }

    @Test
    void aPropertyChangeWithTheBlankKeyStopsOrResumesTheCollector() throws Exception
    {
        AgentDiagnostics diagnostics = startDiagnostics();
        Widget widget = new Widget();
        AgentDiagnostics.trackObject(widget);

        // every key is blank: the first handler, the one that stops the collector, takes each change
        diagnostics.servicePropertyChanged("", "", "true");
        // With the collector stopped, running it writes no object line for the tracked widget.
        scheduledTask(DiagnosticsCollector.class).run();
        assertFalse(report().contains("Widget"));

        // "false" resumes the collector, and its next run reports the widget.
        diagnostics.servicePropertyChanged("", "", "false");
        scheduledTask(DiagnosticsCollector.class).run();
        assertTrue(report().contains("Widget"));
        Reference.reachabilityFence(widget);
    }
}
