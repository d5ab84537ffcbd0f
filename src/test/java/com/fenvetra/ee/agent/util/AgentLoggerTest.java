/*
 * Tests AgentLogger, the log4j Logger that AgentLoggerFactory creates, under a boot provider built
 * from an AgentKernel whose readiness, log event sender and error handler are replaced. Each test
 * logger gets a recording appender. The logged list shows what reached log4j, the
 * ControllerStandIn shows what was sent as log events, and handled shows what the diagnostics
 * handler received. The previous boot provider is saved before each test and restored after.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.controller.ControllerStandIn;
import com.fenvetra.ee.agent.appagent.kernel.AgentKernel;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.spi.BootServiceProvider;
import com.fenvetra.ee.agent.appagent.kernel.spi.LogEventSender;
import com.fenvetra.ee.agent.appagent.services.agentdiagnostics.SafeErrorHandler;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AgentLoggerTest
{
    /** the messages that reach the logger's appender */
    private final List<String> logged = new ArrayList<String>();
    /** the messages that reach the diagnostics handler */
    private final List<Object> handled = new ArrayList<Object>();
    private ControllerStandIn controller;
    private BootServiceProvider previous;
    /**
     * True by default, so the handler says it has already handled an error, and throwable-carrying
     * events still reach the appender.
     */
    private boolean handlerDone = true;

    @BeforeEach
    void provider() throws Exception
    {
        controller = new ControllerStandIn(null);
        previous = JavaAgentBootExtension.getInstance().getBootServiceProvider();
        JavaAgentBootExtension.getInstance().setBootServiceProvider(new AgentKernel(".")
        {
            public boolean isReady()
            {
                return true;
            }

            public LogEventSender getLogEventSender()
            {
                return controller;
            }

            public SafeErrorHandler createErrorHandler(ErrorHandlerAware logger)
            {
                return new SafeErrorHandler()
                {
                    public void safeHandleError(Object message, Throwable t, Level level)
                    {
                        // Only the message is kept; the throwable and level are dropped.
                        handled.add(message);
                    }

                    public boolean safeIsHandleErrorAlreadyCalled()
                    {
                        return handlerDone;
                    }
                };
            }
        });
    }

    @AfterEach
    void restore()
    {
        JavaAgentBootExtension.getInstance().setBootServiceProvider(previous);
    }

    private Logger logger(String name)
    {
        // log4j hands back an existing logger of the same name and uses the factory only when
        // creating one, so each test uses its own name to get a fresh AgentLogger with a single
        // recording appender.
        return recording(Logger.getLogger(name, new AgentLoggerFactory()), logged);
    }

    /**
     * @return the logger, at level INFO, its messages added to {@code logged} and to no parent appender
     */
    static Logger recording(Logger logger, final List<String> logged)
    {
        // Without this the events would also reach the appenders of parent loggers.
        logger.setAdditivity(false);
        logger.setLevel(Level.INFO);
        logger.addAppender(new AppenderSkeleton()
        {
            protected void append(LoggingEvent event)
            {
                // Records level and message only, for example ERROR failed; the throwable is not
                // recorded.
                logged.add(event.getLevel() + " " + event.getMessage());
            }

            public void close()
            {
            }

            public boolean requiresLayout()
            {
                return false;
            }
        });
        return logger;
    }

    @Test
    void agentLoggerLogsAndSendsEachEventToTheController()
    {
        Logger logger = logger("agent.events");
        assertTrue(logger instanceof AgentLogger);

        logger.info("started");
        logger.warn("slow", new IllegalStateException());
        logger.error("failed", new IllegalStateException());

        assertEquals(3, controller.getLogEvents().size());
        assertTrue(controller.getLogEvents().get(2).contains("failed"));
        assertEquals(3, logged.size());
        assertEquals("ERROR failed", logged.get(2));
    }

    @Test
    void throwablesGoToTheDiagnosticsHandlerUntilItIsDone()
    {
        handlerDone = false;
        Logger logger = logger("agent.handled");
        logger.warn("slow", new IllegalStateException());
        logger.error("failed", new IllegalStateException());
        logger.error("plain");

        // While the handler is not done, the two throwable-carrying events go to it and not to the
        // appender; the plain error is the one logged.
        assertEquals(2, handled.size());
        assertEquals(1, logged.size());
    }

    @Test
    void beginLoggingForcesDebugOnThisThreadOnly() throws Exception
    {
        Logger logger = logger("agent.forced");
        logger.debug("hidden");
        // Called twice so that one endLogging below still leaves this thread forced.
        AgentLogger.beginLogging();
        AgentLogger.beginLogging();
        try
        {
            logger.debug("forced");
            // The forcing is per thread, so this debug is dropped.
            Thread other = new Thread(() -> logger.debug("other thread"));
            other.start();
            other.join();
            AgentLogger.endLogging();
            logger.debug("still forced");
            logger.setLevel(Level.DEBUG);
            // Logged once, not twice, though both the forcing and the level let it through.
            logger.debug("once");
        }
        finally
        {
            AgentLogger.endLogging();
        }
        logger.setLevel(Level.INFO);
        logger.debug("hidden again");

        // Expected: forced, still forced and once; hidden, other thread and hidden again are
        // dropped.
        assertEquals(3, logged.size());
        assertEquals("DEBUG once", logged.get(2));
    }
}
