/*
 * Holds a message, a depth and argument values, reused through a small per-thread pool to cut
 * allocation. obtain takes the last instance from the current thread's list, or creates one, and
 * fills it. recycle resets the given instances, returns as many as fit under the cap of four, then
 * empties the caller's list. toString shows the message, the depth's constant name from
 * NamedConstants.RESOLVER, and the arguments.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.util.AgentFlags;

import java.util.Arrays;
import java.util.List;

public class PooledMessage {
    private static final int MAX_POOL_SIZE = 4;
    /**
     * A new instance starts with this depth, but recycled instances are reset to 0, so a pooled
     * one never carries it.
     */
    public static final int UNSET_DEPTH = Integer.MIN_VALUE;
    private String message;
    private int depth = UNSET_DEPTH;
    private Object[] args = null;
    private static ThreadLocal<List<PooledMessage>> pool = new MessagePoolLocal();
    private static final String[] strings = new String[]{PooledMessage.fromXorChars(PooledMessage.toXorChars("")), PooledMessage.fromXorChars(PooledMessage.toXorChars(""))};

    private PooledMessage() {
    }

    @Override
    public String toString() {
        int state = AgentFlags.pooledMessageState;
        // The arguments must not be null, because Arrays.asList on a null array throws; recycle
        // stores an empty array so reset instances still print.
        String text = "[" + this.getMessage() + strings[1] + NamedConstants.RESOLVER.nameOf(this.getDepth()) + strings[0] + Arrays.asList(this.getArgs()).toString();
        if (state != 0) {
            AgentFlags.toggle = !AgentFlags.toggle;
        }
        return text;
    }

    public String getMessage() {
        return this.message;
    }

    public int getDepth() {
        return this.depth;
    }

    public Object[] getArgs() {
        return this.args;
    }

    public void init(String message, int depth, Object ... args) {
        this.message = message;
        this.depth = depth;
        this.args = args;
    }

    public static PooledMessage obtain(String message, int depth, Object ... args) {
        int state = AgentFlags.pooledMessageState;
        List<PooledMessage> list = pool.get();
        PooledMessage p;
        found: {
            if (!list.isEmpty()) {
                p = list.remove(list.size() - 1);
                if (state == 0) {
                    break found;
                }
            }
            p = new PooledMessage();
        }
        p.init(message, depth, args);
        if (AgentFlags.toggle) {
            state++;
            AgentFlags.pooledMessageState = state;
        }
        return p;
    }

    public static void recycle(List<PooledMessage> list) {
        int state = AgentFlags.pooledMessageState;
        List<PooledMessage> pooled = pool.get();
        // The pool never grows past four; e.g. with three already pooled, free is 1 and only the
        // first message in the list is kept.
        int free = MAX_POOL_SIZE - pooled.size();
        int index = 0;
        while (free > 0 && index < list.size()) {
            PooledMessage message = list.get(index);
            message.init(null, 0, new Object[0]);
            pooled.add(message);
            --free;
            ++index;
            if (state != 0) {
                break;
            }
        }
        // The caller's list is emptied whether or not each message was pooled; pooled ones may be
        // handed out again by obtain, so callers must drop their references.
        list.clear();
    }

    private static char[] toXorChars(String string) {
        return string.toCharArray();
    }

    // Decodes an XOR-obfuscated string constant.
    private static String fromXorChars(char[] cArray) {
        int n = 0;
        int n2 = cArray.length;
        while (n < n2) {
            cArray[n] = (char)(cArray[n] ^ "_\u0015-x$".charAt(n % 5));
            ++n;
        }
        return new String(cArray).intern();
    }
}
