/*
 * Swaps log4j's global repository selector for one whose hierarchy builds every logger through
 * this factory, so each name lookup returns an AgentLogger; the root logger starts at DEBUG.
 */
package com.fenvetra.ee.agent.util;

import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.DefaultRepositorySelector;
import org.apache.log4j.spi.LoggerFactory;
import org.apache.log4j.spi.RootLogger;

/**
 * Makes the agent's loggers: each is an {@link AgentLogger}.
 */
public class AgentLoggerFactory implements LoggerFactory
{
    /**
     * Passed as the selector guard: log4j rejects a later selector change made with another guard,
     * so only this class can replace the selector again.
     */
    private static final Object guard = new Object();

    public Logger makeNewLoggerInstance(String name)
    {
        return new AgentLogger(name);
    }

    /**
     * From now on {@code Logger.getLogger(name)} hands out loggers made by this factory, in a new logger
     * repository. Loggers taken before stay in the old repository, so the start calls this first.
     */
    public static void install()
    {
        final AgentLoggerFactory factory = new AgentLoggerFactory();
        Hierarchy repository = new Hierarchy(new RootLogger(Level.DEBUG))
        {
            @Override
            public Logger getLogger(String name)
            {
                // Routes the one-argument lookup through the factory; without this the hierarchy
                // would build loggers with its default factory.
                return getLogger(name, factory);
            }
        };
        LogManager.setRepositorySelector(new DefaultRepositorySelector(repository), guard);
    }
}
