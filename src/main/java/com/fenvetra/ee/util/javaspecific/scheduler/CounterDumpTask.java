/*
 * Timer task that prints one entry of its decoded string table, then walks the shared counter
 * registry, atomically swapping each visited counter to zero and printing its name and old value
 * when that value was nonzero; a flag read once at the start can cut the walk short.
 */
package com.fenvetra.ee.util.javaspecific.scheduler;

import com.fenvetra.ee.agent.util.AgentFlags;

import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Prints a header line to standard output, then every counter that is not
 * zero, resetting all counters to zero.
 */
final class CounterDumpTask extends TimerTask
{

	private static final String[] strings;

	static
	{
		String[] encoded = { "", "", "" };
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
						mask = 18;
						break;
					case 1:
						mask = 34;
						break;
					case 2:
						mask = 107;
						break;
					case 3:
						mask = 105;
						break;
					default:
						mask = 103;
						break;
				}
				chars[i] = (char) (chars[i] ^ mask);
			}
			strings[n] = new String(chars).intern();
		}
	}

	public void run()
	{
		boolean instanceSuspend = AgentFlags.flowFlag;

		System.out.println(strings[2]);

		for (Map.Entry<String, AtomicInteger> entry : CounterRegistry.counters().entrySet())
		{
			// getAndSet reads and resets in one atomic step, so an increment racing with the dump
			// shows up in this output or the next instead of being lost.
			int counterValue = entry.getValue().getAndSet(0);
			if (counterValue != 0)
				System.out.println(strings[1] + entry.getKey() + strings[0] + counterValue);

			// With the flag set, only the first entry is visited, and later counters stay unreset
			// until a later run.
			if (instanceSuspend)
				break;
		}
	}

}
