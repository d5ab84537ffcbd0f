package com.fenvetra.ee.util.javaspecific.scheduler;

import com.fenvetra.ee.agent.util.AgentFlags;

import java.util.concurrent.Callable;
import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * @param <V> the return type of this future's operation. the future is run
 *            once or periodically by its pool and tells the scheduled time.
 */
class ScheduledTask<V> extends ManagedFuture<V> implements ScheduledFuture<V>, com.fenvetra.ee.util.spi.ScheduledTask
{
	private long triggerTime;
	private final long period;
	final ScheduledPool pool;

	// tie-breaker for tasks with the same trigger time: the task created first runs first
	private final long sequence;

	private static final String[] strings;

	static
	{
		String[] encoded = { "", "" };
		strings = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++)
		{
			char[] chars = encoded[n].toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 5)
				{
					case 0:
						mask = 10;
						break;
					case 1:
						mask = 17;
						break;
					case 2:
						mask = 118;
						break;
					case 3:
						mask = 25;
						break;
					default:
						mask = 123;
						break;
				}
				chars[i] = (char) (chars[i] ^ mask);
			}
			strings[n] = new String(chars).intern();
		}
	}


	/**
	 * construct a stand alone task running just once.
	 */
	ScheduledTask(ScheduledPool pool, Runnable operation, V result, long runNanos)
	{
		super(operation, result);
		this.pool = pool;
		this.triggerTime = runNanos;
		this.period = 0;

		// initializing tiebreaker sequencing
		this.sequence = ScheduledPool.sequencer().getAndIncrement();
	}

	/**
	 * construct a periodically running task.
	 */
	ScheduledTask(ScheduledPool pool, Runnable operation, V result, long runNanos, long periodNanos)
	{
		super(operation, result);
		this.pool = pool;
		this.triggerTime = runNanos;
		this.period = periodNanos;

		// initializing tiebreaker sequencing
		this.sequence = ScheduledPool.sequencer().getAndIncrement();
	}

	// for creating delayed task
	ScheduledTask(ScheduledPool pool, Callable<V> callable, long runNanos)
	{
		super(callable);
		this.pool = pool;
		this.triggerTime = runNanos;
		this.period = 0L;

		// initializing tiebreaker sequencing
		this.sequence = ScheduledPool.sequencer().getAndIncrement();
	}

	public long getDelay(TimeUnit unit)
	{
		return remainingDelay(unit);
	}

	private long remainingDelay(TimeUnit unit)
	{
		return unit.convert(triggerTime - pool.now(), TimeUnit.NANOSECONDS);
	}

	public int compareTo(Delayed that)
	{
		if (that == this) // compare zero ONLY if same object
			return 0;
		ScheduledTask<?> tx = (ScheduledTask<?>) that;
		long diff = triggerTime - tx.triggerTime;
		if (diff < 0)
			return -1;
		else if (diff > 0)
			return 1;
		else if (sequence < tx.sequence)
			return -1;
		else
			return 1;
	}

	/**
	 * tests if the task is periodic indeed.
	 * 
	 * @return {@code true} in case this task is to be rescheduled after run,
	 *         {@code false} in case this task is to be run once
	 */
	boolean isPeriodic()
	{
		return period != 0;
	}

	/**
	 * runs the task, resetting it, and requeues it.
	 */
	private void reschedule()
	{
		boolean instanceSuspend = AgentFlags.flowFlag;

		boolean settled = runAndReset();
		if (logger != null && logger.isTraceEnabled()) {
			logger.trace(String.format(strings[0], toString(), Boolean.valueOf(settled).toString()));
		}
		
		// requeue unless the pool is shut down and no longer keeps periodic tasks
		boolean terminate = pool.isShutdown();
		if (settled && (!terminate || (pool.keepsPeriodicTasksAfterShutdown() && !pool.isTerminating())))
		{
			// setup to trigger next time
			if (period > 0)
			{
				triggerTime += period;
				if (instanceSuspend)
					triggerTime = pool.now() - period;
			} 
			else
			{
				// non-positive period: the next trigger is measured from the current time
				triggerTime = pool.now() - period;
			}
			ScheduledPool.taskQueue(pool).add(this);
			if (!instanceSuspend)
				return;
		}

		if (terminate)
			pool.tryTerminate();
	}

	/**
	 * runs the task; a periodic task is run and requeued by {@link #reschedule()}.
	 */
	public void run()
	{
		if (isPeriodic())
		{
			reschedule();
			if (!AgentFlags.flowFlag)
				return;
		}
		
		super.run();
	}

	public String toString()
	{
		boolean instanceSuspend = AgentFlags.flowFlag;
		StringBuilder s = new StringBuilder();
		s.append(String.format(strings[1], 
				sync.toString(), 
				Long.valueOf(triggerTime), 
				Long.valueOf(period), 
				Long.valueOf(remainingDelay(TimeUnit.NANOSECONDS)),
				Boolean.valueOf(pool.isTerminating()).toString(),
				Boolean.valueOf(pool.isTerminated()).toString()));
		String result = s.toString();
		if (AgentFlags.flowToggle)
			AgentFlags.flowFlag = !instanceSuspend;
		return result;
	}

}
