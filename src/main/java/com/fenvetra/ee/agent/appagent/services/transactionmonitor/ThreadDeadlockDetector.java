/*
 * Concrete detector that reports threads deadlocked on object monitors, using the platform
 * ThreadMXBean. It wraps a log4j logger in a LoggerAdapter for the base class and schedules itself
 * at the default interval during construction.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

import com.fenvetra.ee.agent.appagent.kernel.spi.IConfigurationChannel;
import com.fenvetra.ee.agent.commonservices.AgentEventService;
import com.fenvetra.ee.agent.util.AgentFlags;
import com.fenvetra.ee.agent.util.LoggerAdapter;
import com.fenvetra.ee.util.spi.TimedTaskExecutor;
import org.apache.log4j.Logger;

//Thread monitoring
public class ThreadDeadlockDetector extends AbstractDeadlockDetector {

	private static final Logger logger = Logger.getLogger(decode("")); //$NON-NLS-1$

	public ThreadDeadlockDetector(AgentEventService eventService,
			IConfigurationChannel config, TimedTaskExecutor scheduler) {
		super(eventService, scheduler, config, new LoggerAdapter(logger));
		// The schedule handle is still null here, so setInterval schedules rather than returning
		// early; with the default of 300, the first check runs after 300 seconds and then every
		// 300 seconds.
		setInterval(interval);
		if (AgentFlags.flag)
			++AgentFlags.counter;
	}

	@Override
	protected long[] findDeadlockedThreadIds() {
		// Finds only deadlocks on object monitors (synchronized), not on java.util.concurrent
		// locks. The JDK returns null when there are none, which the base class treats as no
		// deadlock.
		return threadMxBean.findMonitorDeadlockedThreads();
	}

    // XOR-decodes an embedded string with a repeating five-value key
    private static String decode(String str) {
        char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 3;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }
}
