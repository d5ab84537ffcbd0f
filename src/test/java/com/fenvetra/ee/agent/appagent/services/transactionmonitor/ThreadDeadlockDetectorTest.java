/*
 * Builds a real deadlock between two threads, then checks that the detector publishes nothing
 * while its enabled check is false. Once enabled and scheduled, it must publish an ERROR DEADLOCK
 * event whose details name each deadlocked thread, the thread that owns the lock it waits for, and
 * a frame from this test's lambda. The detector hands events to a blocking queue through
 * events::add and reads the enabled flag from an AtomicBoolean.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.events.AgentEventData;
import com.fenvetra.ee.util.javaspecific.scheduler.ScheduledPool;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ThreadDeadlockDetectorTest
{
    @Test
    void publishesDeadlockEventNamingBothThreadsOnlyWhileTheAgentIsEnabled() throws Exception
    {
        // The threads are daemons and are never released, so they stay deadlocked without keeping
        // the JVM alive.
        deadlock("deadlocked-a", "deadlocked-b");
        BlockingQueue<AgentEventData> events = new LinkedBlockingQueue<AgentEventData>();
        AtomicBoolean enabled = new AtomicBoolean();
        ScheduledPool scheduler = new ScheduledPool("detector-test", 1);
        try
        {
            ThreadDeadlockDetector detector = new ThreadDeadlockDetector(events::add, enabled::get, scheduler);
            // A direct run while disabled must publish nothing.
            detector.run();
            assertTrue(events.isEmpty());

            enabled.set(true);
            scheduler.start();
            detector.setInterval(1);
            // poll waits up to 60 seconds and returns null when nothing arrives, which fails the
            // next assertion.
            AgentEventData event = events.poll(60, TimeUnit.SECONDS);
            assertNotNull(event);
            assertEquals(EventType.DEADLOCK, event.getEventType());
            assertEquals(NotificationSeverity.ERROR, event.getSeverity());
            // Other threads in the JVM may show up too, so only this test's threads are kept, and
            // sorting puts deadlocked-a first.
            List<String> ours = event.getDetails().entrySet().stream()
                    .filter(e -> e.getKey().startsWith("deadlocked-"))
                    .map(e -> e.getKey() + " " + e.getValue())
                    .sorted().collect(Collectors.toList());
            assertEquals(2, ours.size());
            // Each thread's entry names the other thread as the owner of the monitor it waits for.
            assertTrue(ours.get(0).startsWith("deadlocked-a") && ours.get(0).contains("owned by deadlocked-b"));
            assertTrue(ours.get(1).startsWith("deadlocked-b") && ours.get(1).contains("owned by deadlocked-a"));
            // The blocked frame is the lambda in lockInOrder, whose generated method name starts
            // with this class's name followed by ".lambda".
            assertTrue(ours.get(0).contains(getClass().getName() + ".lambda"));
        }
        finally
        {
            scheduler.stop();
        }
    }

    /** two daemon threads that each hold one monitor and wait for the other's */
    private static void deadlock(String nameA, String nameB) throws InterruptedException
    {
        Object lockA = new Object();
        Object lockB = new Object();
        // The latch makes each thread hold its first monitor before either one asks for its
        // second; without it, one thread could take both and no deadlock would form.
        CountDownLatch bothHoldOne = new CountDownLatch(2);
        lockInOrder(nameA, lockA, lockB, bothHoldOne);
        lockInOrder(nameB, lockB, lockA, bothHoldOne);
        // Returns only once both threads hold their first monitor.
        bothHoldOne.await();
    }

    private static void lockInOrder(String name, Object first, Object second, CountDownLatch bothHoldOne)
    {
        Thread thread = new Thread(() -> {
            synchronized (first)
            {
                bothHoldOne.countDown();
                try
                {
                    bothHoldOne.await();
                }
                catch (InterruptedException e)
                {
                    return;
                }
                synchronized (second)
                {
                    // With both threads holding one monitor each, neither gets here.
                    first.notify();
                }
            }
        }, name);
        thread.setDaemon(true);
        thread.start();
    }
}
