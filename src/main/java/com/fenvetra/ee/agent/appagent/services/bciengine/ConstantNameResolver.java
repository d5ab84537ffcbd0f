/*
 * Maps an integer to the name of a constant field holding that value, caching each name found per
 * instance. nameOf checks the cache first, then reads the fields from getConstantFields in order
 * and returns the first Integer field equal to the value. If no field matches, it returns the
 * number as text.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.util.AgentFlags;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Helper base for resolving symbolic constant names from numeric values
 * using a subclass-provided field list.
 */
public abstract class ConstantNameResolver
implements ConstantSet,
NamedConstants {
    /**
     * Concurrent because nameOf may be called from several threads; only matches are stored, so a
     * value with no constant rescans the fields on every call.
     */
    private final Map<Integer, String> nameCache = new ConcurrentHashMap<Integer, String>();
    private static final String strings = ConstantNameResolver.fromXorChars(ConstantNameResolver.toXorChars(""));

    /**
     * Returned fields must be static, since nameOf reads them with get(null); fields whose values
     * are not Integer are skipped.
     */
    protected abstract Field[] getConstantFields();

    public String nameOf(int value) {
        int flag = AgentFlags.controlFlag;
        String cached = this.nameCache.get(value);
        if (cached != null) {
            return cached;
        }
        Field[] fieldArray = this.getConstantFields();
        int i = 0;
        while (i < fieldArray.length) {
            Field field = fieldArray[i];
            try {
                Object fieldValue = field.get(null);
                if (fieldValue instanceof Integer && (Integer)fieldValue == value) {
                    String name = field.getName() + "" + value + "";
                    this.nameCache.put(value, name);
                    return name;
                }
            }
            catch (IllegalAccessException illegalAccessException) {
                // An access failure returns text built from the exception message and the value,
                // and is not cached, so the next call tries again.
                return strings + illegalAccessException.getMessage() + String.valueOf(value);
            }
            ++i;
            if (flag != 0) {
                break;
            }
        }
        // The fallback when nothing matches, e.g. nameOf(7) with no field equal to 7 returns "7".
        return String.valueOf(value);
    }

    private static char[] toXorChars(String string) {
        return string.toCharArray();
    }

    // Decodes an XOR-obfuscated string constant.
    private static String fromXorChars(char[] cArray) {
        int n = 0;
        int n2 = cArray.length;
        while (n < n2) {
            cArray[n] = (char)(cArray[n] ^ "jShu\u0017".charAt(n % 5));
            ++n;
        }
        return new String(cArray).intern();
    }
}
