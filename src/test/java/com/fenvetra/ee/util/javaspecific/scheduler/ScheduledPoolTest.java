/*
 * Tests the agent's shared scheduler and ScheduledPool: one-shot and repeating tasks,
 * cancellation, the order in which due tasks run, and where fixed-rate and fixed-delay repetition
 * put the next trigger. Each test gets a new pool, which stop ends afterwards. Waits use latches
 * with 30-second timeouts, so a slow machine delays a test rather than failing it. Timing checks
 * allow some slack for the pool's scheduling.
 */
package com.fenvetra.ee.util.javaspecific.scheduler;

import com.fenvetra.ee.agent.configuration.AgentConfigurationFacade;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.ScheduledTaskExecutor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ScheduledPoolTest
{
    private final ScheduledPool pool = new ScheduledPool("test-pool", 1);

    @AfterEach
    void stop()
    {
        // Runs after every test, whether or not that test started the pool. The first test never
        // starts it.
        pool.stop();
    }

    @Test
    void agentSchedulerRunsOnceAndRepeatingTasksAndCancelsOne() throws Exception
    {
        // This test uses the shared scheduler from AgentConfigurationFacade, not the pool field.
        ScheduledTaskExecutor scheduler = AgentConfigurationFacade.getScheduler();
        CountDownLatch once = new CountDownLatch(1);
        CountDownLatch repeated = new CountDownLatch(3);
        AtomicInteger runs = new AtomicInteger();
        scheduler.scheduleOnce(once::countDown, 10, AgentTimeUnit.MILLISECONDS);
        com.fenvetra.ee.util.spi.ScheduledTask handle = scheduler.scheduleFixedRate(() -> {
            runs.incrementAndGet();
            repeated.countDown();
        }, 0, 10, AgentTimeUnit.MILLISECONDS);

        assertTrue(once.await(30, TimeUnit.SECONDS));
        assertTrue(repeated.await(30, TimeUnit.SECONDS));
        // The first cancel of a live repeating task is expected to report true.
        assertTrue(handle.cancel(false));
        // The runs counted at cancel time are compared after a further 100 ms wait. A run already
        // in progress when cancel returned may still finish, so one extra run is tolerated.
        int runsAtCancel = runs.get();
        CountDownLatch later = new CountDownLatch(1);
        scheduler.scheduleOnce(later::countDown, 100, AgentTimeUnit.MILLISECONDS);
        assertTrue(later.await(30, TimeUnit.SECONDS));
        // at most the run in progress at cancel time ends after it
        assertTrue(runs.get() <= runsAtCancel + 1);

        // Every scheduler thread, named with the AgentScheduler prefix or AgentClock, must be a
        // daemon so that it never keeps the JVM running.
        for (Thread thread : Thread.getAllStackTraces().keySet())
        {
            if (thread.getName().startsWith("AgentScheduler") || thread.getName().equals("AgentClock"))
            {
                assertTrue(thread.isDaemon(), thread.getName());
            }
        }
    }

    @Test
    void dueTasksRunInOrderOfTriggerTimeThenOfScheduling() throws Exception
    {
        List<String> order = Collections.synchronizedList(new ArrayList<String>());
        CountDownLatch done = new CountDownLatch(4);
        pool.start();
        // Pausing straight after the start lets all four tasks become due before any of them runs.
        // The order then depends only on trigger time and scheduling order, not on when each was
        // picked up.
        pool.pause();
        List<ScheduledTask<?>> tasks = new ArrayList<ScheduledTask<?>>();
        // Delays in ms: a 20, b 40, and c and c2 both 60, with c scheduled first. c2 shares c's
        // delay but was scheduled after it, so it is due no earlier and must follow c. The
        // expected order is a, b, c, c2.
        for (String name : new String[] { "c:60", "a:20", "b:40", "c2:60" })
        {
            String[] nameAndDelay = name.split(":");
            tasks.add((ScheduledTask<?>) pool.scheduleOnce(() -> {
                order.add(nameAndDelay[0]);
                done.countDown();
            }, Long.parseLong(nameAndDelay[1]), AgentTimeUnit.MILLISECONDS));
        }
        for (ScheduledTask<?> task : tasks)
        {
            // Polls until every task's remaining delay has reached zero, so all four are due while
            // the pool is still paused.
            while (task.getDelay(TimeUnit.NANOSECONDS) > 0)
            {
                Thread.sleep(5);
            }
        }
        pool.resume();

        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertEquals(List.of("a", "b", "c", "c2"), order);
    }

    @Test
    void cancelledTaskNeverRuns() throws Exception
    {
        AtomicInteger cancelledRuns = new AtomicInteger();
        CountDownLatch after = new CountDownLatch(1);
        // A repeating task with a first delay of 50 ms and then 10 ms, cancelled below before the
        // pool starts.
        com.fenvetra.ee.util.spi.ScheduledTask cancelled = pool.schedule(cancelledRuns::incrementAndGet, 50, 10,
                AgentTimeUnit.MILLISECONDS);
        // This task fires at 100 ms, after the cancelled task's first trigger at 50 ms. Once it
        // has run, any run of the cancelled task would already have happened.
        pool.scheduleOnce(after::countDown, 100, AgentTimeUnit.MILLISECONDS);
        assertTrue(cancelled.cancel(false));
        // started only now, so no run can come before the cancel
        pool.start();

        assertTrue(after.await(30, TimeUnit.SECONDS));
        assertEquals(0, cancelledRuns.get());
        // A second cancel of the same task reports false.
        assertFalse(cancelled.cancel(false));
    }

    @Test
    void fixedRateCountsFromTriggerTimeAndFixedDelayFromEndOfRun() throws Exception
    {
        pool.start();
        // Fixed rate counts from trigger times, 0 and then 100, even though each run takes 300 ms.
        // The result must be 100 ms, give or take 50.
        assertEquals(100, secondTriggerAfterFirst(true), 50);
        // Fixed delay counts from the end of the 300 ms run, so the second trigger is about 300 +
        // 100 = 400 ms after the first. Up to 25 ms less is accepted.
        assertTrue(secondTriggerAfterFirst(false) >= 400 - 25);
    }

    /**
     * runs a task of 300 ms every 100 ms and tells how many ms after the
     * first trigger time the second one was.
     */
    private long secondTriggerAfterFirst(boolean fixedRate) throws Exception
    {
        List<Long> triggers = Collections.synchronizedList(new ArrayList<Long>());
        CountDownLatch handleSet = new CountDownLatch(1);
        CountDownLatch twice = new CountDownLatch(2);
        // A one-element array lets the lambda read the handle, which is assigned only after
        // scheduling has returned.
        ScheduledTask<?>[] handle = new ScheduledTask<?>[1];
        com.fenvetra.ee.util.javaspecific.ScheduledTask task = () -> {
            try
            {
                // With an initial delay of 0 the first run can start before handle[0] is stored,
                // so it waits here for the handle.
                handleSet.await();
                // The current time plus the handle's delay, which is negative when the run starts
                // late, gives the trigger time the handle holds during this run.
                triggers.add(pool.now() + handle[0].getDelay(TimeUnit.NANOSECONDS));
                twice.countDown();
                // A run of 300 ms is longer than the 100 ms period, which is what makes the two
                // modes give different results.
                Thread.sleep(300);
            }
            catch (InterruptedException e)
            {
                // Restores the interrupt flag so that an interruption of the run stays visible to
                // the pool.
                Thread.currentThread().interrupt();
            }
        };
        handle[0] = (ScheduledTask<?>) (fixedRate
                ? pool.scheduleFixedRate(task, 0, 100, AgentTimeUnit.MILLISECONDS)
                : pool.schedule(task, 0, 100, AgentTimeUnit.MILLISECONDS));
        handleSet.countDown();
        assertTrue(twice.await(30, TimeUnit.SECONDS));
        // Stops the repetition before this method is called again for the other mode.
        handle[0].cancel(false);
        // Converts the gap between the first two recorded trigger times from nanoseconds to
        // milliseconds.
        return TimeUnit.NANOSECONDS.toMillis(triggers.get(1) - triggers.get(0));
    }
}
