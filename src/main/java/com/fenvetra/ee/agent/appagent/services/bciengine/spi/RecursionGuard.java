package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;
import com.fenvetra.ee.agent.appagent.kernel.boot.BootExtension;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitor;
import com.fenvetra.ee.agent.util.Counter;
import com.fenvetra.ee.util.javaspecific.ConcurrentHashMapImpl;
import org.apache.log4j.Logger;

import java.util.concurrent.ConcurrentHashMap;

/**
 * rejects a target once the calls of its interceptor class nested on the current
 * thread have reached the depth configured in the transaction monitor:
 * {@link #onLoad} enters a call, {@link #onUnload} leaves it
 */
class RecursionGuard implements ClassLoaderListener
{
    private final Logger log = Logger.getLogger("".intern());
    private final ThreadLocal<ConcurrentHashMap<Class<? extends AMethodInterceptor>, Counter>> callDepths =
            new ThreadLocal<ConcurrentHashMap<Class<? extends AMethodInterceptor>, Counter>>()
    {
        protected ConcurrentHashMap<Class<? extends AMethodInterceptor>, Counter> initialValue()
        {
            return new ConcurrentHashMapImpl<Class<? extends AMethodInterceptor>, Counter>();
        }
    };
    private final BootExtension agentBoot = JavaAgentBootExtension.getInstance();

    private final static String messages[] = {
            "".intern(),
            "".intern(),
            "".intern()
    };

    public void onLoad(String s, ClassLoader classLoader, BciTarget target) throws RecursionException
    {
		Class<? extends AMethodInterceptor> clazz = target.getInterceptorClass();

        if (clazz == null)
        {
            return;
        }
        Counter counter = callDepths.get().get(clazz);
        if (counter == null)
        {
            counter = new Counter(0);
            callDepths.get().put(clazz, counter);
        }

        TransactionMonitor monitor = agentBoot.getTransactionMonitor();
        int depth = monitor == null ? Integer.MAX_VALUE : monitor.getMaxRecursionDepth();

        if (log.isTraceEnabled())
        {
            log.trace(messages[2] + Integer.toString(depth));
        }

        if (counter.get() >= depth)
        {
            String logMessage = String.format(messages[1], counter, clazz.getName(), s);
            if (log.isDebugEnabled())
            {
                log.debug(logMessage);
            }
            throw new RecursionException(logMessage);
        }
        counter.increment();
    }

    public void onUnload(String s, ClassLoader classLoader, BciTarget target)
    {
        Class<? extends AMethodInterceptor> clazz = target.getInterceptorClass();
        if (clazz == null)
        {
            return;
        }
        Counter counter = callDepths.get().get(clazz);
        if (counter != null && counter.get() > 0)
        {
            counter.decrementAndGet();
        }
    }
}
