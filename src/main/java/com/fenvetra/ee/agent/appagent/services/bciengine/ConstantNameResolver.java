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
    private final Map<Integer, String> nameCache = new ConcurrentHashMap<Integer, String>();
    private static final String strings = ConstantNameResolver.fromXorChars(ConstantNameResolver.toXorChars(""));

    protected abstract Field[] getConstantFields();

    public String nameOf(int n) {
        int flag = AgentFlags.controlFlag;
        String string = this.nameCache.get(n);
        if (string != null) {
            return string;
        }
        Field[] fieldArray = this.getConstantFields();
        int n2 = 0;
        while (n2 < fieldArray.length) {
            Field field = fieldArray[n2];
            try {
                Object object = field.get(null);
                if (object instanceof Integer && (Integer)object == n) {
                    String string2 = field.getName() + "" + n + "";
                    this.nameCache.put(n, string2);
                    return string2;
                }
            }
            catch (IllegalAccessException illegalAccessException) {
                return strings + illegalAccessException.getMessage() + String.valueOf(n);
            }
            ++n2;
            if (flag != 0) {
                break;
            }
        }
        return String.valueOf(n);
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
