/*
 * Builds a SafeErrorHandler for an ErrorHandlerAware component. loadHandler asks the boot
 * extension's BootServiceProvider first. If that yields nothing, it loads a class by name through
 * this class's own loader and constructs it with the ErrorHandlerAware argument.
 */
package com.fenvetra.ee.agent.appagent.services.agentdiagnostics;

import com.fenvetra.ee.agent.appagent.kernel.boot.BootExtension;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.spi.BootServiceProvider;
import com.fenvetra.ee.agent.util.ErrorHandlerAware;
import com.fenvetra.ee.agent.util.reflect.ReflectionHelper;

public abstract class DiagnosticHandlerLoader {
    private static final String handlerClassName = decodeString("");

    /**
     * Fetched once at class initialisation and shared by every loadHandler call.
     */
    private static final BootExtension bootExtension = JavaAgentBootExtension.getInstance();

    public static SafeErrorHandler loadHandler(ErrorHandlerAware aware) throws Exception {
        SafeErrorHandler handler = null;

        if (bootExtension != null) {
            BootServiceProvider provider = bootExtension.getBootServiceProvider();
            if (provider != null) {
                handler = provider.createErrorHandler(aware);
            }

        }

        // A missing extension, a missing provider or a null from the provider all lead to
        // reflective loading.
        if (handler == null) {
            handler = loadHandlerReflectively(aware);
        }

        return handler;

    }

    private static SafeErrorHandler loadHandlerReflectively(ErrorHandlerAware aware) throws Exception {
        SafeErrorHandler handler = null;
        ClassLoader classLoader = DiagnosticHandlerLoader.class.getClassLoader();
        // A null loader, as reported for bootstrap-loaded classes, skips loading and returns null
        // to loadHandler's caller.
        if (classLoader != null) {
            // A ClassNotFoundException thrown here propagates out of loadHandler.
            Class klass = classLoader.loadClass(handlerClassName);
            // The class needs a constructor taking one ErrorHandlerAware, and a class that does
            // not implement SafeErrorHandler fails the cast with ClassCastException.
            handler = (SafeErrorHandler) ReflectionHelper.instantiateWith(klass, new Class[]{ErrorHandlerAware.class}, aware);
        }

        return handler;
    }

    // XOR-decodes an obfuscated string literal with a rotating five-value key
    private static String decodeString(final String s) {
        final char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            int c;
            switch (i % 5) {
                case 0: {
                    c = 125;
                    break;
                }
                case 1: {
                    c = 4;
                    break;
                }
                case 2: {
                    c = 125;
                    break;
                }
                case 3: {
                    c = 16;
                    break;
                }
                default: {
                    c = 119;
                    break;
                }
            }
            chars[i] = (char) (chars[i] ^ c);
        }
        return new String(chars).intern();
    }
}
