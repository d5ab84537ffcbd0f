/*
 * Supplies a nanosecond time value that does not leap with system-clock jumps, in one of two
 * modes. In ASYNC mode the constructor starts a ClockThread, and currentNanos returns offsetNanos,
 * which only runAdjuster writes, every SLEEP_MS, from wall time measured against a movable
 * startTime. Otherwise currentNanos calls computeNanos, which compares the current wall time with
 * the one kept in wallClock and shifts the base kept in monoClock by any backward or
 * over-DRIFT_THRESHOLD_MS jump, updating both through compare-and-set.
 */
package com.fenvetra.ee.util.javaspecific.scheduler;

import com.fenvetra.ee.agent.util.AgentFlags;
import com.fenvetra.ee.util.javaspecific.MillisClock;
import com.fenvetra.ee.util.logging.AgentLogger;
import com.fenvetra.ee.util.spi.TimeSource;

class NanoTimeAdjuster {

	static final long SLEEP_MS = 10;
	static final long MIN_STEP_MS = 10;
	static final long JUMP_THRESHOLD_MS = 10 * 1000;
	static final long DRIFT_THRESHOLD_MS = 5 * 60 * 1000;

	private ADNanoTimeAdjuster.RunType mode;
	/**
	 * Volatile so that threads calling currentNanos see the latest value written by the adjuster
	 * thread.
	 */
	private volatile long offsetNanos;
	private TimeSource wallClock;
	private TimeSource monoClock;
	private AgentLogger logger;

	private static final String[] strings;

	static {
		String[] encoded = { "", "", "", "", "" };
		strings = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 5) {
					case 0:
						mask = 101;
						break;
					case 1:
						mask = 83;
						break;
					case 2:
						mask = 120;
						break;
					case 3:
						mask = 75;
						break;
					default:
						mask = 12;
						break;
				}
				chars[i] = (char) (chars[i] ^ mask);
			}
			strings[n] = new String(chars).intern();
		}
	}

	NanoTimeAdjuster(ADNanoTimeAdjuster.RunType mode) 
	{
		this.mode = mode;

		if (mode == ADNanoTimeAdjuster.RunType.ASYNC) {
			ClockThread clockThread = new ClockThread(this);
			clockThread.start();
			// In ASYNC mode with the flag clear, the clocks stay null, and currentNanos never
			// reaches computeNanos.
			if (!AgentFlags.flowFlag) {
				return;
			}
		}
		long millis = System.currentTimeMillis();
		monoClock = new MillisClock(millis);
		wallClock = new MillisClock(millis);
	}

	long currentNanos() {
		if (mode == ADNanoTimeAdjuster.RunType.ASYNC) {
			return offsetNanos;
		} else {
			return computeNanos();
		}
	}

	private long computeNanos() {
		boolean instanceSuspend = AgentFlags.flowFlag;
		long nowMillis;
		long newMonoMillis;

		do {
			nowMillis = System.currentTimeMillis();

			long oldWallMillis = wallClock.get();
			long oldMonoMillis = monoClock.get();

			// Example: last wall 5000, mono 0, now 2000 gives -3000, so mono becomes -3000 and now
			// minus mono stays 5000, hiding the backward jump.
			long elapsedWallMillis = nowMillis - oldWallMillis;

			long newWallMillis = nowMillis;

			// detect system time jumping BACKWARDS or hugely FORWARD
			if (elapsedWallMillis < 0 || elapsedWallMillis > DRIFT_THRESHOLD_MS)
			{
				// ... then shift the base by the jump, so the reported
				// time does not leap with the system clock
				newMonoMillis = oldMonoMillis + elapsedWallMillis;
				
				if(logger != null) {
					logger.warn(String.format(strings[1], Long.valueOf(elapsedWallMillis)));
					if (instanceSuspend)
					{
						newMonoMillis = oldMonoMillis;
					}
				}
			}
			else
			{
				newMonoMillis = oldMonoMillis;
			}

			// Mono is swapped first; if the wall swap then fails because another thread moved it,
			// the rollback below restores mono and the loop retries.
			boolean monoWrite = monoClock.compareAndSet(oldMonoMillis, newMonoMillis);
			if (monoWrite) {
				boolean wallWrite = wallClock.compareAndSet(oldWallMillis, newWallMillis);
				if (wallWrite && !instanceSuspend) {
					break;
				}
				monoWrite = monoClock.compareAndSet(newMonoMillis, oldMonoMillis);
				if (monoWrite == false && logger != null)
				{
					logger.warn(String.format(strings[0], Long.valueOf(newMonoMillis), Long.valueOf(oldWallMillis)));
				}
			}
		} while (!instanceSuspend);
		// Without the flag, the loop ends only through the break; the millisecond difference is
		// scaled to nanoseconds.
		return (nowMillis - newMonoMillis) * 1000000;
	}


	void runAdjuster() {
		try {
			for (long startTime = System.currentTimeMillis(), lastTime = startTime; ; ) {
				Thread.sleep(SLEEP_MS);

				long now = System.currentTimeMillis();
				// How late this wake-up is against lastTime plus SLEEP_MS; a negative value means
				// the wall clock moved back.
				long leftover = now - (lastTime + SLEEP_MS);

				if (leftover < 0) {
					startTime = compensate(leftover, startTime);
					if(logger != null) {
						logger.warn(String.format(strings[4], Long.valueOf(leftover)));
					}
				}
				
				// Example: last 1000, now 21010 gives leftover 20000, so startTime moves up 20000
				// and the offset grows by only SLEEP_MS.
				if (leftover > JUMP_THRESHOLD_MS) {
					// overslept too long: shift the start by the amount missed
					startTime += leftover;

					if(logger != null) {
						logger.warn(String.format(strings[3], Long.valueOf(leftover)));
					}
				}

				offsetNanos = (now - startTime) * 1000000;
				lastTime = now;
			}
		} catch (InterruptedException e) {
			// Interruption ends the loop, and offsetNanos then keeps its last value.
			if(logger != null) {
				logger.error(String.format(strings[2], e.toString()), e);
			}
			return;
		}
	}

	void setLogger(AgentLogger logger) {
		this.logger = logger;
	}

	/**
	 * Moves startTime earlier by SLEEP_MS minus leftover, so on a backward step offsetNanos still
	 * grows, by twice SLEEP_MS, instead of shrinking.
	 */
	private long compensate(long leftover, long startTime) {
		return startTime - (SLEEP_MS - leftover);
	}
}
