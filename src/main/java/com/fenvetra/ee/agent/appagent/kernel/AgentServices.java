/*
 * Static helpers that fetch boot services by name from the provider held by the
 * JavaAgentBootExtension singleton. getService asks that provider for a service. getJmxService
 * builds on getService and returns the JMX service's handle. Every failure inside either method,
 * including a provider that has not been set yet, is caught, logged when a logger is given, and
 * turned into a null result, so callers only need to check for null.
 */
package com.fenvetra.ee.agent.appagent.kernel;

import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.spi.ServiceHandle;
import com.fenvetra.ee.agent.appagent.kernel.spi.BootService;
import com.fenvetra.ee.agent.appagent.kernel.spi.BootServiceProvider;
import com.fenvetra.ee.agent.appagent.services.jmxservice.JmxService;
import org.apache.log4j.Logger;

public abstract class AgentServices {
    /**
     * Indexes used below: 0 is the prefix of the service lookup failure message, 1 is the JMX
     * handle failure message, and 2 is the JMX service name.
     */
    private static final String[] stringTable;

    // Decodes the XOR-masked string constants.
    static {
        String[] strings = new String[3];
        char key;
        char c;
        char[] chars;
        char[] decoded;

        chars = "".toCharArray();
        decoded = chars;
        for (int i = 0, length = chars.length; i < length; i++) {
            decoded = chars;
            c = decoded[i];
            // The key depends only on i % 5, so positions 0, 5 and 10 share one key, positions 1,
            // 6 and 11 share the next, and so on, with each character rewritten in place.
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 25;
                    break;
            }

            decoded[i] = (char) (c ^ key);
        }
        strings[0] = new String(decoded).intern();

        chars = "".toCharArray();
        decoded = chars;
        for (int i = 0, length = chars.length; i < length; i++) {
            decoded = chars;
            c = decoded[i];
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 25;
                    break;
            }

            decoded[i] = (char) (c ^ key);
        }
        strings[1] = new String(decoded).intern();


        chars = "".toCharArray();
        decoded = chars;
        for (int i = 0, length = chars.length; i < length; i++) {
            decoded = chars;
            c = decoded[i];
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 11;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 25;
                    break;
            }

            decoded[i] = (char) (c ^ key);
        }
        strings[2] = new String(decoded).intern();

        stringTable = strings;
    }

    /** the name the JMX service is looked up under */
    static final String JMX_SERVICE_NAME = stringTable[2];

    /**
     * Returns null and logs nothing when logger is null. If setBootServiceProvider was never
     * called, provider is null, so the lookup throws a NullPointerException; that exception is
     * caught here and the method returns null.
     */
    public static BootService getService(String serviceName, Logger logger) {
        BootService bootService = null;
        try {
            BootServiceProvider provider = JavaAgentBootExtension.getInstance().getBootServiceProvider();
            bootService = provider.getService(serviceName);
        } catch (Throwable e) {
            if (logger != null) {
                // The failure message is the stored prefix followed by the requested service name,
                // with the exception attached.
                logger.error(stringTable[0] + serviceName, e);
            }
        }
        return bootService;
    }

    /**
     * If getService already failed, it has logged the failure and returned null, so jmxService is
     * null and no second message is written. A service registered under the JMX name that is not a
     * JmxService throws ClassCastException, which the catch below logs with stringTable[1].
     */
    public static ServiceHandle getJmxService(Logger logger) {
        ServiceHandle handle = null;
        try {
            // This is the same key as JMX_SERVICE_NAME.
            JmxService jmxService = (JmxService)getService(stringTable[2], logger);
            if (jmxService != null) {
                handle = jmxService.getServiceHandle();
            }
        } catch (Throwable e) {
            if (logger != null) {
                logger.error(stringTable[1], e);
            }
        }
        return handle;
    }
}
