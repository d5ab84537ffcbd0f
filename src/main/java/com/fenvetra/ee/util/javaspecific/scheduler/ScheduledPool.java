/*
 * Runs timed tasks on the pool's own daemon threads. Each schedule call turns the delay into a
 * trigger time on ADNanoTimeAdjuster's clock, wraps the task in this package's ScheduledTask and
 * adds it to a DelayQueue. Workers made by start() take each task as it falls due, wait out any
 * pause and run it. stop() refuses new tasks, cancels and drops queued ones and interrupts the
 * workers; when the last worker leaves, the pool is marked terminated and awaitTermination wakes.
 * Pause state, the worker count and termination are guarded by the pool's monitor, which also
 * carries their wait and notify.
 */
package com.fenvetra.ee.util.javaspecific.scheduler;

import com.fenvetra.ee.util.javaspecific.TaskReference;
import com.fenvetra.ee.util.logging.AgentLogger;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.ScheduledTaskExecutor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The agent's scheduler: a fixed number of daemon threads that take the due
 * {@link ScheduledTask}s from a delay queue, in order of their trigger time,
 * and run them. A periodic task puts itself back into the queue after each run.
 */
public class ScheduledPool implements ScheduledTaskExecutor
{
	/**
	 * Static, so one sequence serves every pool in the JVM; the package reaches it through
	 * sequencer().
	 */
	private static final AtomicLong sequencer = new AtomicLong();

	private final DelayQueue<ScheduledTask<?>> queue = new DelayQueue<ScheduledTask<?>>();

	/**
	 * Only grows: ended threads stay listed, so once poolSize threads were made, start adds no
	 * more, even after all of them have ended.
	 */
	private final List<Thread> workers = new CopyOnWriteArrayList<Thread>();

	private final String name;

	private final int poolSize;

	private int priority = Thread.NORM_PRIORITY;

	/**
	 * Volatile so setLogger needs no lock; each task keeps the logger that was current when it was
	 * enqueued.
	 */
	private volatile AgentLogger logger;

	/**
	 * Volatile so accepts and the worker loop see stop() without taking the monitor.
	 */
	private volatile boolean shutdown;

	private volatile boolean terminated;

	private boolean paused;

	/**
	 * Counts threads started but not yet through workerEnded; once shutdown is set, reaching 0
	 * marks termination.
	 */
	private int liveWorkers;

	public ScheduledPool(String name, int poolSize)
	{
		this.name = name;
		this.poolSize = poolSize;
	}

	static AtomicLong sequencer()
	{
		return sequencer;
	}

	static DelayQueue<ScheduledTask<?>> taskQueue(ScheduledPool pool)
	{
		return pool.queue;
	}

	long now()
	{
		return ADNanoTimeAdjuster.nanoTime();
	}

	/**
	 * A repeatPeriod of 0 is still 0 after negation, so the task runs once, as with scheduleOnce.
	 */
	public com.fenvetra.ee.util.spi.ScheduledTask schedule(com.fenvetra.ee.util.javaspecific.ScheduledTask task,
			long timeToExecute, long repeatPeriod, AgentTimeUnit timeUnit)
	{
		// a negative period repeats the task that long after the end of its last run
		return enqueue(task, timeToExecute, -repeatPeriod, timeUnit);
	}

	public com.fenvetra.ee.util.spi.ScheduledTask scheduleFixedRate(com.fenvetra.ee.util.javaspecific.ScheduledTask task,
			long timeToExecute, long repeatPeriod, AgentTimeUnit timeUnit)
	{
		// A positive repeatPeriod passes unchanged; 0 again means a single run.
		return enqueue(task, timeToExecute, repeatPeriod, timeUnit);
	}

	public com.fenvetra.ee.util.spi.ScheduledTask scheduleOnce(com.fenvetra.ee.util.javaspecific.ScheduledTask task,
			long timeToExecute, AgentTimeUnit timeUnit)
	{
		return enqueue(task, timeToExecute, 0, timeUnit);
	}

	public com.fenvetra.ee.util.spi.ScheduledTask scheduleReference(TaskReference task, long timeToExecute,
			AgentTimeUnit timeUnit)
	{
		// A TaskReference is a ScheduledTask too, so it is enqueued exactly as scheduleOnce does.
		return enqueue(task, timeToExecute, 0, timeUnit);
	}

	private ScheduledTask<Object> enqueue(com.fenvetra.ee.util.javaspecific.ScheduledTask task, long delay,
			long period, AgentTimeUnit timeUnit)
	{
		if (!accepts(task))
		{
			// Thrown for a null task or after stop(), with the pool name as the message.
			throw new RejectedExecutionException(name);
		}
		// A negative delay counts as 0; a delay of 5 in SECONDS triggers at now() + 5000000000.
		long triggerTime = now() + timeUnit.toNanos(Math.max(delay, 0));
		// Period 0 builds the one-shot task. Any other period is converted to nanoseconds and
		// keeps its sign, so -2 SECONDS becomes -2000000000.
		ScheduledTask<Object> scheduled = period == 0
				? new ScheduledTask<Object>(this, task, null, triggerTime)
				: new ScheduledTask<Object>(this, task, null, triggerTime, timeUnit.toNanos(period));
		scheduled.setLogger(logger);
		queue.add(scheduled);
		return scheduled;
	}

	public boolean accepts(com.fenvetra.ee.util.javaspecific.ScheduledTask task)
	{
		return task != null && !shutdown;
	}

	public synchronized void start()
	{
		// Workers take the pool's name plus a number from 1, such as name-1 and name-2.
		while (!shutdown && workers.size() < poolSize)
		{
			Thread worker = new Thread(new Worker(), name + "-" + (workers.size() + 1));
			worker.setDaemon(true);
			worker.setPriority(priority);
			workers.add(worker);
			// Counted here and uncounted only in workerEnded, both under the monitor.
			liveWorkers++;
			worker.start();
		}
	}

	public synchronized void stop()
	{
		shutdown = true;
		for (ScheduledTask<?> task : queue)
		{
			// Queued tasks aren't running, so there is nothing to interrupt; clearing the queue
			// keeps workers from taking them afterwards.
			task.cancel(false);
		}
		queue.clear();
		for (Thread worker : workers)
		{
			// Wakes workers blocked in take or in awaitResumed. A worker in the middle of a task
			// sees the flag after the task returns and leaves.
			worker.interrupt();
		}
		// A pool that was never started has no live workers, so it terminates right here.
		tryTerminate();
	}

	public synchronized boolean awaitTermination(long period, AgentTimeUnit timeUnit) throws InterruptedException
	{
		long end = System.nanoTime() + timeUnit.toNanos(period);
		// Measured on System.nanoTime. wait releases the monitor, so workerEnded can reach
		// tryTerminate, whose notifyAll ends the wait early; the method returns false if time runs
		// out first.
		for (long left = end - System.nanoTime(); !terminated && left > 0; left = end - System.nanoTime())
		{
			// wait takes milliseconds plus nanoseconds, so 2500000 ns left waits 2 ms and 500000
			// ns.
			wait(left / 1000000L, (int) (left % 1000000L));
		}
		return terminated;
	}

	boolean isShutdown()
	{
		return shutdown;
	}

	boolean keepsPeriodicTasksAfterShutdown()
	{
		return false;
	}

	boolean isTerminating()
	{
		return shutdown && !terminated;
	}

	boolean isTerminated()
	{
		return terminated;
	}

	/**
	 * marks the pool terminated once it is shut down and its last thread has ended.
	 */
	synchronized void tryTerminate()
	{
		if (shutdown && liveWorkers == 0)
		{
			terminated = true;
			notifyAll();
		}
	}

	public synchronized void setPriority(int priority)
	{
		// Kept for threads that start makes later, and applied to those already made.
		this.priority = priority;
		for (Thread worker : workers)
		{
			worker.setPriority(priority);
		}
	}

	public void setLogger(AgentLogger logger)
	{
		this.logger = logger;
	}

	public synchronized void pause()
	{
		// A worker that has already taken a task holds it until resume or stop; the task doesn't
		// go back to the queue.
		paused = true;
	}

	public synchronized void resume()
	{
		paused = false;
		notifyAll();
	}

	/**
	 * the pool tells its listeners nothing, so it keeps none.
	 */
	public void addListener(SchedulerListener listener)
	{
	}

	private synchronized boolean awaitResumed() throws InterruptedException
	{
		// stop() doesn't notify, but its interrupt makes this wait throw, which ends the worker.
		while (paused && !shutdown)
		{
			wait();
		}
		return !shutdown;
	}

	/**
	 * Runs in every worker's finally block, however the worker ended.
	 */
	private synchronized void workerEnded()
	{
		liveWorkers--;
		tryTerminate();
	}

	private class Worker implements Runnable
	{
		public void run()
		{
			try
			{
				while (!shutdown)
				{
					// Blocks until the earliest task's trigger time has passed.
					ScheduledTask<?> task = queue.take();
					if (!awaitResumed())
					{
						break;
					}
					// A RuntimeException escaping run ends this worker through the finally block,
					// leaving the pool one thread short.
					task.run();
					// a task cancelled with interruption leaves the flag set: clear it unless the pool stops
					if (Thread.interrupted() && shutdown)
					{
						break;
					}
				}
			}
			catch (InterruptedException e)
			{
				// stopped
			}
			finally
			{
				workerEnded();
			}
		}
	}
}
