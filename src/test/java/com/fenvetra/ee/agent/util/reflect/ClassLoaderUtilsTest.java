/*
 * Checks ClassLoaderUtils. loadClassWithFallback resolves a name through the given class's loader,
 * and isBootstrapObject tells a String from this test instance. describeClassLoaderChain's text
 * names the test's loader. While a plain AgentKernel is the Java agent, loading through a
 * bootstrap class fails with ClassNotFoundException.
 */
package com.fenvetra.ee.agent.util.reflect;

import com.fenvetra.ee.agent.appagent.kernel.AgentKernel;
import com.fenvetra.ee.agent.appagent.kernel.boot.BootExtension;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.spi.JavaAgent;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ClassLoaderUtilsTest
{
    @Test
    void classesLoadThroughTheirOwnLoaderAndBootstrapOnesOnlyThroughTheAgentLoader() throws Exception
    {
        assertSame(ReflectionUtility.class, ClassLoaderUtils.loadClassWithFallback(getClass(), ReflectionUtility.class.getName()));
        // String comes from the bootstrap loader, this test class from the application's.
        assertTrue(ClassLoaderUtils.isBootstrapObject("text"));
        assertFalse(ClassLoaderUtils.isBootstrapObject(this));

        BootExtension extension = JavaAgentBootExtension.getInstance();
        JavaAgent previous = extension.getJavaAgent();
        extension.setJavaAgent(new AgentKernel("."));
        try
        {
            // the agent was not loaded by an agent class loader, so it cannot look into the bootstrap classes
            assertThrows(ClassNotFoundException.class,
                    () -> ClassLoaderUtils.loadClassWithFallback(String.class, "java.util.List"));
        }
        finally
        {
            // Restored in finally so later tests see the agent they had, even if the assertion
            // fails.
            extension.setJavaAgent(previous);
        }
        assertTrue(ClassLoaderUtils.describeClassLoaderChain(getClass().getClassLoader(), null)
                .contains(getClass().getClassLoader().toString()));
    }
}
