/*
 * A single NanoTimeAdjuster in ASYNC mode is built when this class initializes and is shared by
 * every caller. nanoTime only reads its currentNanos, so all callers see one clock.
 */
package com.fenvetra.ee.util.javaspecific.scheduler;

/**
 * The scheduler's clock: nanoseconds since it started, kept by a
 * {@link NanoTimeAdjuster} so that jumps of the wall clock do not move it.
 */
final class ADNanoTimeAdjuster
{
	/**
	 * ASYNC keeps the time in a clock thread; SYNC works it out on each read.
	 */
	enum RunType
	{
		ASYNC, SYNC
	}

	private static final NanoTimeAdjuster adjuster = new NanoTimeAdjuster(RunType.ASYNC);

	private ADNanoTimeAdjuster()
	{
	}

	static long nanoTime()
	{
		return adjuster.currentNanos();
	}
}
