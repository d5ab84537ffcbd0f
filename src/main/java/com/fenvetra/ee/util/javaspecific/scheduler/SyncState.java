/*
 * Wraps one operation in a FutureTask and records which thread is running it. A cancel with a
 * timeout can then wait on this object's monitor for the run to end, and interrupt the thread only
 * if it overruns. Failures are logged against the future's string before being stored. Every
 * completion or cancellation is passed on to the future's done().
 */
package com.fenvetra.ee.util.javaspecific.scheduler;

import com.fenvetra.ee.util.logging.AgentLogger;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The state of a {@link ManagedFuture}: runs its operation once or, for a
 * periodic task, again and again, keeps its result or failure and tells the
 * future when it is done.
 */
final class SyncState extends FutureTask<Object>
{
	private final ManagedFuture<?> future;

	/**
	 * Set at the start of each run and cleared by ran(); cancel reads it to find the thread to
	 * interrupt.
	 */
	private volatile Thread runner;

	private AgentLogger logger;

	@SuppressWarnings("unchecked")
	SyncState(ManagedFuture<?> future, Callable<?> callable)
	{
		super((Callable<Object>) callable);
		this.future = future;
	}

	public void run()
	{
		runner = Thread.currentThread();
		try
		{
			super.run();
		}
		finally
		{
			ran();
		}
	}

	protected boolean runAndReset()
	{
		runner = Thread.currentThread();
		try
		{
			// Runs the operation without storing a result, so the future stays open for the next
			// run; it returns false if the run threw or the task was cancelled.
			return super.runAndReset();
		}
		finally
		{
			ran();
		}
	}

	private synchronized void ran()
	{
		// notifyAll wakes a cancel that is waiting for this run to end.
		runner = null;
		notifyAll();
	}

	/**
	 * cancels the operation; with a timeout, a run in progress is given that
	 * long to end before its thread is interrupted.
	 */
	boolean cancel(boolean mayInterruptIfRunning, int timeoutMillis)
	{
		boolean cancelled = cancel(mayInterruptIfRunning);
		// With timeoutMillis 100 and a run under way, this waits up to 100 ms for ran(). If the
		// run is still going after that, its thread is interrupted, even when
		// mayInterruptIfRunning was false.
		if (cancelled && timeoutMillis > 0)
		{
			synchronized (this)
			{
				long end = System.currentTimeMillis() + timeoutMillis;
				try
				{
					for (long left = timeoutMillis; runner != null && left > 0; left = end - System.currentTimeMillis())
					{
						wait(left);
					}
				}
				catch (InterruptedException e)
				{
					// Restores the interrupt flag that wait cleared, then still interrupts a
					// runner that hasn't ended.
					Thread.currentThread().interrupt();
				}
				Thread running = runner;
				if (running != null)
				{
					running.interrupt();
				}
			}
		}
		return cancelled;
	}

	Object get(long nanos) throws InterruptedException, ExecutionException, TimeoutException
	{
		return get(nanos, TimeUnit.NANOSECONDS);
	}

	protected void set(Object v)
	{
		super.set(v);
	}

	protected void setException(Throwable t)
	{
		if (logger != null)
		{
			// String.valueOf makes a null future print as "null" instead of throwing.
			logger.error(String.valueOf(future), t);
		}
		super.setException(t);
	}

	protected void done()
	{
		future.done();
	}

	void setLogger(AgentLogger logger)
	{
		this.logger = logger;
	}
}
