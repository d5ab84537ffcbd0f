/*
 * Runs one class transformation as a scheduled task on a worker thread and hands the bytes back to
 * the caller waiting on the latch. The constructor captures every transform argument plus the
 * loading thread's tracing flag. run turns tracing on in the engine only around the transform call
 * and stores the outcome in result. Whatever happens, it then decrements the task counter and
 * counts the latch down. The caller must await the latch before reading getResult, which also
 * stays null when the transform threw.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.util.javaspecific.ScheduledTask;
import com.fenvetra.ee.util.spi.TaskCounter;
import org.apache.log4j.Logger;

import java.util.concurrent.CountDownLatch;

/**
 * One class transformation run on the worker pool; the caller waits on the latch.
 */
class TransformationTask implements ScheduledTask
{
    private final BciTransformer transformer;
    private final ClassLoader loader;
    private final String className;
    private final Class<?> classBeingRedefined;
    private final byte[] classfileBuffer;
    private final CountDownLatch doneSignal;
    private final Logger logger;
    private final boolean tracing;
    private final TaskCounter counter;
    private final ClassTransformService service;
    /**
     * Volatile so the value written by the worker thread is visible to the caller that reads it
     * after the latch opens.
     */
    private volatile byte[] result;

    /**
     * Loads the class ahead of the first transformation.
     */
    TransformationTask()
    {
        this(null, null, null, null, null, null, null, false, null, null);
    }

    /**
     * @param tracing the tracing state of the thread that loads the class
     */
    TransformationTask(BciTransformer transformer, ClassLoader loader, String className, Class<?> classBeingRedefined,
        byte[] classfileBuffer, CountDownLatch doneSignal, Logger logger, boolean tracing, TaskCounter counter,
        ClassTransformService service)
    {
        this.transformer = transformer;
        this.loader = loader;
        this.className = className;
        this.classBeingRedefined = classBeingRedefined;
        this.classfileBuffer = classfileBuffer;
        this.doneSignal = doneSignal;
        this.logger = logger;
        this.tracing = tracing;
        this.counter = counter;
        this.service = service;
    }

    public void run()
    {
        try
        {
            // The loading thread's tracing state is reproduced on this worker only for the length
            // of the transform call.
            if (tracing)
            {
                transformer.getEngine().enableTracing();
            }
            result = transformer.transform(loader, className, classBeingRedefined, classfileBuffer);
        }
        catch (Throwable t)
        {
            // A failing transform is logged under the class name and swallowed, which leaves
            // result null.
            logger.error(className, t);
        }
        finally
        {
            if (tracing)
            {
                transformer.getEngine().disableTracing();
            }
            // Both steps sit in finally, so the counter and the waiting caller are released even
            // after an error; the latch is counted down last, after the counter has already been
            // decremented.
            counter.decrement();
            doneSignal.countDown();
        }
    }

    /**
     * @return the transformed class, null if it is unchanged or not done
     */
    byte[] getResult()
    {
        return result;
    }

    @Override
    public String toString()
    {
        return "TransformationTask[" + className + "]";
    }
}
