/*
 * Keeps, per bounded collection key, the first stack frame whose class name starts with none of
 * three excluded prefixes. If debug logging is on and the boot extension is initialised when the
 * singleton is built, the sweeper schedules itself every 300 seconds. Each sweep logs every
 * recorded collection that still holds elements, with its frame, name, size, bound and policy. The
 * logger name and all message texts come from a position-keyed XOR transform run during class
 * initialisation.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.configuration.AgentConfigurationFacade;
import com.fenvetra.ee.util.StackSnapshot;
import com.fenvetra.ee.util.collections.ReferenceMap;
import com.fenvetra.ee.util.collections.bounded.BoundedCollection;
import com.fenvetra.ee.util.collections.bounded.BoundedCollectionKey;
import com.fenvetra.ee.util.collections.bounded.CallerRecorder;
import com.fenvetra.ee.util.javaspecific.RecurringTask;
import com.fenvetra.ee.util.reflect.Reflections;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import org.apache.log4j.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentMap;

/**
 * Records, for each bounded collection, the first stack frame of its caller outside
 * the collections code, and periodically logs the collections which still hold elements.
 * Only active when debug logging is enabled.
 */
class StackTraceSweeper implements RecurringTask, CallerRecorder
{
    static Logger logger = Logger.getLogger(decodeString(toXorChars("")));

    /**
     * Used as both the initial delay and the repeat period, in seconds.
     */
    private static final long sweepPeriod = 300;

    private static final String ownPackageName = packageOf(StackTraceSweeper.class);

    private static final String boundsPackageName = packageOf(CallerRecorder.class);

    /**
     * getInstance reads this without locking and calls the synchronized createInstance, which
     * checks again before constructing, so only one instance is ever assigned.
     */
    private static StackTraceSweeper instance;

    /**
     * collection key -> recorded caller stack frame
     */
    private final ConcurrentMap<BoundedCollectionKey, StackTraceElement> stackTraces = new ReferenceMap<BoundedCollectionKey, StackTraceElement>();

    /**
     * Index 6 is logged when scheduling and index 7 is an excluded class-name prefix. Indexes 5,
     * 0, 1, 4, 3 and 2 surround the fields of each sweep line, in that order.
     */
    private static final String[] messages =
    {
        decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))
    };

    /**
     * Prefers the Package object and otherwise cuts the class name at its last dot, so a.b.C gives
     * a.b; a default-package class gives an empty name.
     */
    private static String packageOf(final Class<?> type)
    {
        String packageName = "";
        final Package ownPackage = type.getPackage();
        if (ownPackage != null)
        {
            packageName = ownPackage.getName();
        }
        else
        {
            final String qualifiedName = type.getName();
            final int packageEnd = qualifiedName.lastIndexOf('.');
            if (packageEnd > 0)
            {
                packageName = qualifiedName.substring(0, packageEnd);
            }
        }
        return packageName;
    }

    /**
     * @return singleton instance
     */
    public final static StackTraceSweeper getInstance()
    {
        if (instance == null)
        {
            createInstance();
        }
        return instance;
    }

    private static final synchronized StackTraceSweeper createInstance()
    {
        if (instance == null)
        {
            instance = new StackTraceSweeper();
        }
        return instance;
    }

    /**
     * Sole constructor.
     */
    private StackTraceSweeper()
    {
        // Both conditions are checked once, here; if either fails nothing is scheduled, though
        // recordCaller still tests the log level on each call.
        if (logger.isDebugEnabled() && JavaAgentBootExtension.isInitialized())
        {
            AgentConfigurationFacade.getScheduler().schedule(this, sweepPeriod, sweepPeriod, AgentTimeUnit.SECONDS);
            logger.debug(messages[6]);
        }
    }

    public void run()
    {
        for (final Map.Entry<BoundedCollectionKey, StackTraceElement> entry : stackTraces.entrySet())
        {
            final BoundedCollectionKey entryKey = entry.getKey();
            final StackTraceElement stackElement = entry.getValue();
            final BoundedCollection owner = entryKey.getCollection();
            final int size = owner.getSize();
            // Collections that are empty at sweep time are skipped, even though their frame stays
            // recorded.
            if (size > 0)
            {
                // The name segment appears only when the key has a name.
                final String whichCollection = messages[5] + Reflections.getShortName(owner.getClass()) + messages[0] + stackElement.toString() + (entryKey.getName() != null ? (messages[1] + entryKey.getName()) :
                    "") + messages[4] + size + messages[3] + entryKey.getBound() + messages[2] + entryKey.getPolicy().toString();
                logger.debug(whichCollection);
            }
        }
    }

    /**
     * Record the first stack frame outside this class and the bounded collections code.
     *
     * @param entryKey the entry being managed
     */
    public void recordCaller(final BoundedCollectionKey entryKey)
    {
        // The stack capture is skipped unless debug logging is on at call time.
        if (logger.isDebugEnabled())
        {
            final StackTraceElement[] stackTrace = StackTraces.getStackTrace(new StackSnapshot());
            if (stackTrace != null)
            {
                // Stores the first frame whose class matches none of the three prefixes, replacing
                // any earlier frame for the key; if every frame matches, nothing is stored.
                for (int count = 0; count < stackTrace.length; count++)
                {
                    final String className = stackTrace[count].getClassName();
                    if (className.startsWith(messages[7]) || className.startsWith(ownPackageName) || className.startsWith(boundsPackageName))
                    {
                        continue;
                    }
                    stackTraces.put(entryKey, stackTrace[count]);
                    break;
                }
            }
        }
    }

    /**
     * Flips bit 0x40 only when the array holds exactly one character, so 0x61 becomes 0x21; arrays
     * of any other length are returned unchanged.
     */
    private static char[] toXorChars(final String s)
    {
        final char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x40;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key picked by its position modulo 5, cycling 0x79, 0x5d,
     * 0x2f, 0x55, 0x40, so position 7 uses 0x2f. The result is then interned.
     */
    private static String decodeString(final char[] chars)
    {
        for (int n = 0, l = chars.length; n < l; n++)
        {
            final int xor;
            switch (n % 5)
            {
                case 0:
                    xor = 0x79;
                    break;
                case 1:
                    xor = 0x5d;
                    break;
                case 2:
                    xor = 0x2f;
                    break;
                case 3:
                    xor = 0x55;
                    break;
                default:
                    xor = 0x40;
            }
            chars[n] ^= xor;
        }
        return new String(chars).intern();
    }
}
