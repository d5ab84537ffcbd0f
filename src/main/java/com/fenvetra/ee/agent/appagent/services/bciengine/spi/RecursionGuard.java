/*
 * Keeps a counter per interceptor class: onUnload increments it, and onLoad throws
 * RecursionException once it reaches the transaction monitor's maximum recursion depth. Both
 * methods ignore targets without an interceptor class. Counters are created lazily, so an
 * interceptor class that reaches onLoad before any onUnload passes unchecked. This class only
 * increments counters.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;
import com.fenvetra.ee.agent.appagent.kernel.boot.BootExtension;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.util.Counter;
import com.fenvetra.ee.util.javaspecific.ConcurrentHashMapImpl;
import org.apache.log4j.Logger;

import java.util.concurrent.ConcurrentHashMap;

/**
 * rejects a target once the counter of its interceptor class has reached
 * the depth configured in the transaction monitor
 */
class RecursionGuard implements ClassLoaderListener
{
    private final Logger log = Logger.getLogger("".intern());
    /**
     * Shared across threads, hence the concurrent map and putIfAbsent on creation.
     */
    private final ConcurrentHashMap<Class<? extends AMethodInterceptor>, Counter> callDepths = new ConcurrentHashMapImpl();
    private final BootExtension agentBoot = JavaAgentBootExtension.getInstance();

    private final static String messages[] = {
            "".intern(),
            "".intern(),
            "".intern()
    };

    public void onLoad(String className, ClassLoader classLoader, BciTarget target) throws RecursionException
    {
		Class<? extends AMethodInterceptor> clazz = target.getInterceptorClass();

        if (clazz == null)
        {
            return;
        }
        Counter counter = callDepths.get(clazz);
        if (counter == null)
        {
            return;
        }

        // Read afresh on each call rather than cached here.
        int depth = agentBoot.getTransactionMonitor().getMaxRecursionDepth();

        if (log.isTraceEnabled())
        {
            log.trace(messages[2] + Integer.toString(depth));
        }

        // With a depth of 3, the third onUnload for an interceptor class brings its counter to 3,
        // and the next onLoad fails.
        if (counter.get() >= depth)
        {
            // Built before the debug check because the exception message needs it too.
            String logMessage = String.format(messages[1], counter, clazz.getName(), className);
            if (log.isDebugEnabled())
            {
                log.debug(logMessage);
            }
            throw new RecursionException(logMessage);
        }
    }

    public void onUnload(String className, ClassLoader classLoader, BciTarget target)
    {
        Class<? extends AMethodInterceptor> clazz = target.getInterceptorClass();
        if (clazz == null)
        {
            return;
        }
        Counter counter = callDepths.get(clazz);
        if (counter == null)
        {
            counter = new Counter(0);
            // If another thread inserted first, its counter is used, so neither increment is lost
            // to a discarded object.
            Counter preexist = callDepths.putIfAbsent(clazz, counter);
            if (preexist != null)
            {
                counter = preexist;
            }
        }
        counter.increment();
    }
}
