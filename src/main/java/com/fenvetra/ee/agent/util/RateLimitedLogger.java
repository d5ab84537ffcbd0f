package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.util.Clock;
import com.fenvetra.ee.util.javaspecific.AtomicIntCell;
import com.fenvetra.ee.util.javaspecific.AtomicLongCell;
import com.fenvetra.ee.util.spi.IntCell;
import com.fenvetra.ee.util.spi.LongCell;
import org.apache.log4j.Logger;

/**
 * Rate-limited wrapper for log4j logger. Allows only {@code limit} characters of debug messages during
 * {@code windowLength} seconds.
 */
public class RateLimitedLogger extends LoggerAdapter {

    private static IntCell passedChars = new AtomicIntCell(0);
    private static IntCell droppedChars = new AtomicIntCell(0);

    /**
     * Maximum number of message characters per window
     */
    private static volatile int limit = 1000000;

    public RateLimitedLogger(Logger delegate) {
        super(delegate);
    }

    private static LongCell windowStart = new AtomicLongCell(AtomicLongCell.INITIAL_VALUE);
    private static LongCell windowLength = new AtomicLongCell(300L);

    /**
     * Returns true if rate limitation was reached and the message is dropped, false otherwise.
     *
     * @param messageLength message characters count.
     * @return true if rate limitation was reached and the message is dropped, false otherwise.
     */
    private boolean tryAcquire(int messageLength) {
        //check and reset volatile counters window if necessary
        if (Clock.currentTimeMillis() >= windowStart.get() + windowLength.get() * 1000) {
            resetWindow();
        }
        int passed;
        while(true) {
            passed = passedChars.get();
            if (passed >= limit) {
                break;
            } else {
                if (passedChars.compareAndSet(passed, passed + messageLength))
                    return false;
            }
        }
        // count the characters of dropped messages
        int dropped;
        while(true) {
            dropped = droppedChars.get();
            if (droppedChars.compareAndSet(dropped, dropped + messageLength)) break;
        }
        return true;
    }

    private void resetWindow() {
        synchronized (RateLimitedLogger.class) {
            if (Clock.currentTimeMillis() < windowStart.get() + windowLength.get() * 1000) return;
            if (droppedChars.get() > 0) {
                logger.info(strings[0] + droppedChars + strings[1]);
            }
            passedChars.set(0);
            droppedChars.set(0);
            windowStart.set(Clock.currentTimeMillis());
        }
    }

    @Override
    public boolean isDebugEnabled() {
        return true;
    }

    /**
     * Logs the message at debug level if debug logging is enabled, otherwise at info level unless the rate limit
     * was reached.
     */
    @Override
    public void debug(String message) {
        if(!logger.isDebugEnabled()) {
            if (tryAcquire(message.length())) {
                return;
            }
            logger.info(message);
            return;
        }
        logger.debug(message);
    }

    public static long getWindowSeconds() {
        return windowLength.get();
    }

    public static int getLimit() {
        return limit;
    }

    public static void setWindowSeconds(long duration) {
        windowLength.set(duration);
    }

    public static void setLimit(int limit) {
        RateLimitedLogger.limit = limit;
    }

    private static final String[] strings;

    static {
        // decode the obfuscated strings
        String[] ns = new String[2];
        {
            char[] chars = "".toCharArray();
            for (int i = 0; i < chars.length; i++) {
                switch (i % 5) {
                    case 0:
                    {
                        chars[i] = (char) (chars[i] ^ '_');
                    } break;
                    case 1:
                    {
                        chars[i] = (char) (chars[i] ^ '\u0011');
                    } break;
                    case 2:
                    {
                        chars[i] = (char) (chars[i] ^ '\u0001');
                    } break;
                    case 3:
                    {
                        chars[i] = (char) (chars[i] ^ '\u0010');
                    } break;
                    default:
                    {
                        chars[i] = (char) (chars[i] ^ 'u');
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
                        chars[i] = (char) (chars[i] ^ '_');
                    } break;
                    case 1:
                    {
                        chars[i] = (char) (chars[i] ^ '\u0011');
                    } break;
                    case 2:
                    {
                        chars[i] = (char) (chars[i] ^ '\u0001');
                    } break;
                    case 3:
                    {
                        chars[i] = (char) (chars[i] ^ '\u0010');
                    } break;
                    default:
                    {
                        chars[i] = (char) (chars[i] ^ 'u');
                    }
                }
            }
            ns[1] = new String(chars).intern();
        }
        strings = ns;
    }
}
