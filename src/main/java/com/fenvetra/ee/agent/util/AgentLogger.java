/*
 * A log4j Logger that copies messages to a boot service's log event sender and lets debug output
 * be forced on for threads running inside a beginLogging/endLogging bracket. The bracket state is
 * static and shared by all instances: a per-thread nesting depth, a count of threads with an open
 * bracket, and a volatile enabled flag that is true while that count is above zero. Debug calls
 * check both enabled and the calling thread's own depth. Warn and error calls with a throwable go
 * to a diagnostics handler until it reports it has already been called; after that they are logged
 * directly.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.agent.appagent.kernel.boot.BootExtension;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.spi.BootServiceProvider;
import com.fenvetra.ee.agent.appagent.services.agentdiagnostics.DiagnosticHandlerLoader;
import com.fenvetra.ee.agent.appagent.services.agentdiagnostics.SafeErrorHandler;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class AgentLogger extends Logger implements ErrorHandlerAware {

    /**
     * Five severity labels built once in the static block below; sendLogEvent receives index 0
     * from debug, 1 from info, 2 from warn, 3 from error and 4 from fatal.
     */
    private static final String[] strings;

    static {
        // decode the obfuscated strings
        String[] ns = new String[5];
        {
            {
                char[] chars = "".toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    switch (i % 5) {
                        case 0:
                        {
                            chars[i] = (char) (chars[i] ^ 'e');
                        } break;
                        case 1:
                        {
                            chars[i] = (char) (chars[i] ^ 'N');
                        } break;
                        case 2:
                        {
                            chars[i] = (char) (chars[i] ^ 'q');
                        } break;
                        case 3:
                        {
                            chars[i] = (char) (chars[i] ^ '\n');
                        } break;
                        default:
                        {
                            chars[i] = (char) (chars[i] ^ '\u001c');
                        }
                    }
                }
                ns[0] = new String(chars).intern();
            }

            {
                char[] chars = "".toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    switch (i % 5) {
                        case 0:
                        {
                            chars[i] = (char) (chars[i] ^ 'e');
                        } break;
                        case 1:
                        {
                            chars[i] = (char) (chars[i] ^ 'N');
                        } break;
                        case 2:
                        {
                            chars[i] = (char) (chars[i] ^ 'q');
                        } break;
                        case 3:
                        {
                            chars[i] = (char) (chars[i] ^ '\n');
                        } break;
                        default:
                        {
                            chars[i] = (char) (chars[i] ^ '\u001c');
                        }
                    }
                }
                ns[1] = new String(chars).intern();
            }
            
            {
                char[] chars = "".toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    switch (i % 5) {
                        case 0:
                        {
                            chars[i] = (char) (chars[i] ^ 'e');
                        } break;
                        case 1:
                        {
                            chars[i] = (char) (chars[i] ^ 'N');
                        } break;
                        case 2:
                        {
                            chars[i] = (char) (chars[i] ^ 'q');
                        } break;
                        case 3:
                        {
                            chars[i] = (char) (chars[i] ^ '\n');
                        } break;
                        default:
                        {
                            chars[i] = (char) (chars[i] ^ '\u001c');
                        }
                    }
                }
                ns[2] = new String(chars).intern();
            }
            
            {
                char[] chars = "".toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    switch (i % 5) {
                        case 0:
                        {
                            chars[i] = (char) (chars[i] ^ 'e');
                        } break;
                        case 1:
                        {
                            chars[i] = (char) (chars[i] ^ 'N');
                        } break;
                        case 2:
                        {
                            chars[i] = (char) (chars[i] ^ 'q');
                        } break;
                        case 3:
                        {
                            chars[i] = (char) (chars[i] ^ '\n');
                        } break;
                        default:
                        {
                            chars[i] = (char) (chars[i] ^ '\u001c');
                        }
                    }
                }
                ns[3] = new String(chars).intern();
            }
            
            {
                char[] chars = "".toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    switch (i % 5) {
                        case 0:
                        {
                            chars[i] = (char) (chars[i] ^ 'e');
                        } break;
                        case 1:
                        {
                            chars[i] = (char) (chars[i] ^ 'N');
                        } break;
                        case 2:
                        {
                            chars[i] = (char) (chars[i] ^ 'q');
                        } break;
                        case 3:
                        {
                            chars[i] = (char) (chars[i] ^ '\n');
                        } break;
                        default:
                        {
                            chars[i] = (char) (chars[i] ^ '\u001c');
                        }
                    }
                }
                ns[4] = new String(chars).intern();
            }
            
        }
        strings = ns;
    }

    /**
     * Passed to forcedLog as the caller class name, so log4j's location information points past
     * this wrapper to the code that called it.
     */
    private static final String CLASS_NAME = AgentLogger.class.getName();

    /**
     * Read without a lock on every debug check, but written only inside the synchronized
     * beginLogging and endLogging; volatile makes those writes visible to other threads.
     */
    static volatile boolean enabled = false;

    /**
     * Number of threads that currently have an open bracket, counted once per thread however deep
     * its nesting; guarded by the class lock.
     */
    private static int activeCount = 0;

    /**
     * Null means the current thread has no open bracket; otherwise it holds how many beginLogging
     * calls are not yet matched by endLogging.
     */
    private static ThreadLocal<Integer> threadDepth = new ThreadLocal<>();

    private static final BootExtension bootExtension = JavaAgentBootExtension.getInstance();
    
    /**
     * Never null once the constructor returns, so the warn and error paths call it without
     * checking.
     */
    private SafeErrorHandler diagnostics;
    
    public AgentLogger(String name) {
        super(name);
        try {
            // A loader failure is printed to stderr and not rethrown, so a logger is still
            // created; the null check below then installs NoOpDiagnostics.
            diagnostics = DiagnosticHandlerLoader.loadHandler(this);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
        if(diagnostics == null){
            diagnostics = new NoOpDiagnostics();
        }
    }

    @Override
    public boolean isDebugEnabled() {
        boolean ret;
        // Both conditions are needed: enabled may be true because some other thread is bracketed,
        // and only this thread's own depth should force debug on.
        if (enabled && isLogging()) {
            ret = true;
        } else {
            ret = super.isDebugEnabled();
        }
        return ret;
    }

    @Override
    public void debug(Object message) {
        // forcedLog skips log4j's level check, so a bracketed thread gets debug output even when
        // the configured level is higher.
        if (enabled && isLogging())
            super.forcedLog(CLASS_NAME, Level.DEBUG, message, null);
        else
            super.debug(message);
    }

    @Override
    public void debug(Object message, Throwable t) {
        // Whichever branch runs, the message is written exactly once: forced before the event is
        // sent, or through the normal level check after it.
        if (enabled && isLogging())
            super.forcedLog(CLASS_NAME, Level.DEBUG, message, t);

        sendLogEvent(strings[0], message, t);
        if (!(enabled && isLogging()))
            super.debug(message, t);
    }

    @Override
    public void info(Object message) {
        sendLogEvent(strings[1], message, null);

        super.info(message);
    }

    @Override
    public void info(Object message, Throwable t) {
        sendLogEvent(strings[1], message, t);

        super.info(message, t);
    }

    @Override
    public void error(Object message)
    {
        sendLogEvent(strings[3], message, null);
        super.error(message);
    }

    @Override
    public void fatal(Object message)
    {
        sendLogEvent(strings[4], message, null);
        super.fatal(message);
    }

    @Override
    public void fatal(Object message, Throwable t)
    {
        sendLogEvent(strings[4], message, t);
        super.fatal(message, t);
    }

    @Override
    public void warn(Object message) {
        sendLogEvent(strings[2], message, null);

        super.warn(message);
    }

    @Override
    public void warn(Object message, Throwable t) {
        sendLogEvent(strings[2], message, t);
        // Until the handler reports it has already been called, the warning goes to the handler
        // instead of being logged here.
        if(diagnostics.safeIsHandleErrorAlreadyCalled()){
            super.warn(message, t);
        } else {
            diagnostics.safeHandleError(message, t, Level.WARN);
        }
    }

    @Override
    public void error(Object message, Throwable t) {
        sendLogEvent(strings[3], message, t);
        // After the handler's first call, errors bypass it through logAtLevel, which logs at ERROR
        // using the normal level check.
        if(diagnostics.safeIsHandleErrorAlreadyCalled()){
            logAtLevel(message, t, Level.ERROR);
        } else {
            diagnostics.safeHandleError(message, t, Level.ERROR);
        }
    }

    /**
     * Called from debug with a throwable, from both info, warn and fatal overloads, and from both
     * error overloads. If the boot extension or its provider is missing, or the provider is not
     * ready, the event is not sent and nothing is kept for later.
     */
    private void sendLogEvent(String severity, Object message, Throwable t) {
        if (bootExtension != null) {
            BootServiceProvider bootServiceProvider = bootExtension.getBootServiceProvider();
            if(bootServiceProvider != null && bootServiceProvider.isReady())
                bootServiceProvider.getLogEventSender().sendLogEvent(severity, message, t);
        }
    }

    /**
     * Logs through log4j's plain log call, skipping both the event sender and the diagnostics
     * handler.
     */
    public void logAtLevel( Object message, Throwable t, Level level)    {
        super.log(level, message, t);
    }

    /**
     * True only while the calling thread is inside at least one beginLogging/endLogging bracket.
     */
    static boolean isLogging() {
        return threadDepth.get() != null;
    }

    /**
     * Brackets nest. For example, two calls on one thread set its depth to 1 and then 2, but
     * activeCount goes up by only 1. Every call must be matched by endLogging on the same thread.
     */
    public synchronized static void beginLogging() {
        Integer depth = threadDepth.get();
        if (depth == null) {
            activeCount += 1;
            enabled = true;
            threadDepth.set(Integer.valueOf(1));
        } else {
            threadDepth.set(Integer.valueOf(depth.intValue() + 1));
        }
    }

    /**
     * Example: at depth 2 the first call stores 1 and returns; the second call drops activeCount
     * and clears the thread's depth. On a thread with no open bracket it does nothing.
     */
    public synchronized static void endLogging() {
        Integer depth = threadDepth.get();
        if (depth != null) {
            int dd = depth.intValue();
            if (--dd > 0) {
                threadDepth.set(Integer.valueOf(dd));
                return;
            }

            activeCount -= 1;

            // Debug stays forced while any other thread still holds a bracket; only the last
            // thread to close one clears the flag.
            if (activeCount == 0) {
                enabled = false;
            }
            threadDepth.set(null);
        }
    }
}
