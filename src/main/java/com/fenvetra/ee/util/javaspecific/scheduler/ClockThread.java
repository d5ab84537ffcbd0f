/*
 * Runs the adjuster's runAdjuster loop on a thread named AgentClock; being a daemon, it never
 * keeps the JVM from exiting.
 */
package com.fenvetra.ee.util.javaspecific.scheduler;

/**
 * The daemon thread that keeps a {@link NanoTimeAdjuster}'s time current.
 */
class ClockThread extends Thread
{
	private final NanoTimeAdjuster adjuster;

	ClockThread(NanoTimeAdjuster adjuster)
	{
		super("AgentClock");
		this.adjuster = adjuster;
		setDaemon(true);
	}

	public void run()
	{
		adjuster.runAdjuster();
	}
}
