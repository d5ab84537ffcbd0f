/*
 * Checks RateLimitedLogger with a limit of 10 and a one-second window. Debug text goes out at
 * INFO: the 5- and 6-character messages both pass, and the next two are dropped. Once log4j itself
 * is at DEBUG, text goes out at DEBUG.
 */
package com.fenvetra.ee.agent.util;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RateLimitedLoggerTest
{
    @Test
    void debugTextGoesToInfoWithinTheBudgetAndTheDroppedCountIsReportedWhenTheWindowTurns() throws Exception
    {
        final List<String> logged = new ArrayList<String>();
        Logger log4j = AgentLoggerTest.recording(Logger.getLogger(RateLimitedLoggerTest.class.getName()), logged);
        RateLimitedLogger.setLimit(10);
        // the window is counted in seconds
        RateLimitedLogger.setWindowSeconds(1);
        RateLimitedLogger logger = new RateLimitedLogger(log4j);

        logger.debug("12345");
        logger.debug("123456");
        logger.debug("dropped");
        logger.debug("too");
        // Sleeping past the window makes it turn, so a report line comes before next; the dropped
        // messages hold 7 + 3 = 10 characters.
        Thread.sleep(1100);
        logger.debug("next");
        log4j.setLevel(Level.DEBUG);
        logger.debug("debug");

        // the report of the window that turned gives the dropped characters' count
        assertEquals(Arrays.asList("INFO 12345", "INFO 123456"), logged.subList(0, 2));
        assertTrue(logged.get(2).startsWith("INFO ") && logged.get(2).contains("10"), logged.get(2));
        assertEquals(Arrays.asList("INFO next", "DEBUG debug"), logged.subList(3, logged.size()));
    }
}
