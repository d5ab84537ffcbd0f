/*
 * Tests ClassTransformService's worker path with a BciTransformer whose transform counts its calls
 * and blocks on a latch for up to 30 seconds before returning WOVEN. Each test gets a fresh,
 * enabled service inside a suspension window. A test opens the latch first when it needs a result,
 * and leaves it closed to force a timeout or a refusal. The latch is always opened after each
 * test, so a blocked worker finishes. A null from the service means the class passes through
 * unwoven, and that class is then cached by name until it is evicted.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Transform control on the worker pool, with the engine of {@link BciEngineTest} as its context.
 */
class ClassTransformServiceTest
{
    private static final String NAME = "a/B";
    private static final byte[] WOVEN = { 1 };

    private final CountDownLatch release = new CountDownLatch(1);
    private final AtomicInteger calls = new AtomicInteger();
    private ClassTransformService service;
    private BciTransformer transformer;

    @BeforeAll
    static void startKernel() throws Exception
    {
        BciEngineTest.startKernel();
    }

    @BeforeEach
    void createService()
    {
        service = new ClassTransformService(BciEngineTest.engine);
        service.setEnabled(true);
        service.extendSuspension();
        // a transformation that waits until the test releases it
        transformer = new BciTransformer(null, BciEngineTest.engine)
        {
            @Override
            byte[] transform(ClassLoader loader, String className, Class<?> redefined, byte[] buffer)
            {
                calls.incrementAndGet();
                try
                {
                    release.await(30, TimeUnit.SECONDS);
                }
                catch (InterruptedException e)
                {
                    Thread.currentThread().interrupt();
                }
                return WOVEN;
            }
        };
    }

    @AfterEach
    void releaseWorkers()
    {
        release.countDown();
    }

    @Test
    void transformOnWorkerWithinTimeoutReturnsItsResult()
    {
        release.countDown();
        service.setTransformTimeoutMillis(30000);
        assertArrayEquals(WOVEN, service.transform(transformer, getClass().getClassLoader(), NAME, null, new byte[0]));
        // A transform that finishes within the timeout leaves nothing cached.
        assertFalse(service.isCached(NAME));
    }

    @Test
    void timedOutTransformPassesThroughAndIsCounted()
    {
        // The engine and its counters are shared with other tests, so only the increase is
        // checked.
        long timedOut = BciEngineTest.engine.getTransformationStatistics().getNumTimedOutTransformations();
        service.setTransformTimeoutMillis(100);

        // The worker is still blocked after 100 ms, so the caller gets null.
        assertNull(service.transform(transformer, getClass().getClassLoader(), NAME, null, new byte[0]));
        assertEquals(timedOut + 1, BciEngineTest.engine.getTransformationStatistics().getNumTimedOutTransformations());
        assertTrue(service.isCached(NAME), "the failure is counted for the class");
        assertEquals(1, service.getCacheSize());
        service.evict(NAME);
        assertFalse(service.isCached(NAME));
    }

    @Test
    void fullQueuePassesThroughWithoutTransforming()
    {
        // With no room for even one queued task, the transformer is never called.
        service.setMaxQueueSize(0);
        assertNull(service.transform(transformer, getClass().getClassLoader(), NAME, null, new byte[0]));
        assertEquals(0, calls.get());
        assertTrue(service.isCached(NAME));
    }

    @Test
    void outsideSuspensionClassOfLoaderIsTransformedInline()
    {
        // Opened first because the inline call runs on this thread and would otherwise wait the
        // full 30 seconds.
        release.countDown();
        service.setSuspendSeconds(0);
        // A zero-second suspension ends at once, so the transform runs on the caller even though
        // the queue has no room.
        service.extendSuspension();
        service.setMaxQueueSize(0);
        assertArrayEquals(WOVEN, service.transform(transformer, getClass().getClassLoader(), NAME, null, new byte[0]));
    }
}
