/*
 * Checks that a started CleanupThread runs the cleanup it was given: the latch counted down by
 * that callback must open within ten seconds.
 */
package com.fenvetra.ee.agent.util;

import org.junit.jupiter.api.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertTrue;

class CleanupThreadTest
{
    @Test
    void threadRunsTheCacheCleanup() throws Exception
    {
        final CountDownLatch cleaned = new CountDownLatch(1);
        CleanupThread thread = new CleanupThread(cleaned::countDown);
        thread.start();
        assertTrue(cleaned.await(10, TimeUnit.SECONDS));
    }
}
