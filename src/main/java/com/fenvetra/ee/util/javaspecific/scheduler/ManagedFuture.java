package com.fenvetra.ee.util.javaspecific.scheduler;

import com.fenvetra.ee.util.logging.AgentLogger;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * @param <V> the return type of the encapsulated operation. the operation is
 *            run by running the future; its state is kept by a {@link SyncState}.
 */
public class ManagedFuture<V> implements Future<V>, Runnable
{

	protected final SyncState sync;
	
	protected AgentLogger logger;
		

	/**
	 * constructs a new instance wrapping an operation described by given
	 * callable. a callable is effectively executed by running the future
	 * instance.
	 * 
	 * @param callable the operation backing this future
	 */
	public ManagedFuture(Callable<V> callable)
	{
		if (callable == null)
			throw new NullPointerException();
		sync = new SyncState(this, callable);
	}

	/**
	 * constructs a new instance wrapping an operation described by given
	 * parameters. a runnable is effectively executed by running the future
	 * instance.
	 * 
	 * @param runnable the operation backing this future
	 * @param result the result given by this future after
	 *            successful completion
	 */
	public ManagedFuture(Runnable runnable, V result)
	{
		sync = new SyncState(this, Executors.callable(runnable, result));
	}

	
	
	public boolean isCancelled()
	{
		return sync.isCancelled();
	}

	public boolean isDone()
	{
		return sync.isDone();
	}

	public boolean cancel(boolean mayInterruptIfRunning)
	{
		return sync.cancel(mayInterruptIfRunning, 0);
	}

	public boolean cancelAfter(int timeoutMillis)
	{
		return sync.cancel(false, timeoutMillis);
	}

	public V get() throws InterruptedException, ExecutionException
	{
		return (V) sync.get();
	}

	public V get(long timeout, TimeUnit unit)
		throws InterruptedException, ExecutionException, TimeoutException
	{
		return (V) sync.get(unit.toNanos(timeout));
	}

	protected void done()
	{
	}

	protected void setResult(V v)
	{
		sync.set(v);
	}

	protected void setException(Throwable t)
	{
		sync.setException(t);
	}

	public void run()
	{
		sync.run();
	}


	protected boolean runAndReset()
	{
		return sync.runAndReset();
	}

	public void setLogger(AgentLogger logger)
	{
		this.logger = logger;
		if(this.sync != null)
		{
			this.sync.setLogger(logger);
		}
	}

}
