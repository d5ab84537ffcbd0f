/*
 * Starts the agent from the JVM's premain hook. It finds the agent jar from this class's code
 * source and builds an agent class loader over it, with the system class loader as parent. Through
 * reflection it then installs the logger factory and calls the kernel's static boot with the agent
 * arguments, the Instrumentation and the jar's directory. Reflection is needed because the kernel
 * classes come from that loader, not from the one that loaded this class. Any failure is printed
 * and swallowed.
 */
package com.fenvetra.ee.agent.appagent;

import com.fenvetra.ee.agent.appagent.kernel.classloader.AgentClassLoader;

import java.io.File;
import java.lang.instrument.Instrumentation;
import java.net.URL;

/**
 * The class the JVM calls to start the agent ({@code -javaagent:agent.jar[=settings file]}).
 */
public class AgentEntryPoint
{
    /** the BCI engine in use is the one built on ASM 5.0.1 or later */
    public static boolean useASM501 = true;

    /**
     * Written only by premain: set true at its start and false in its finally block, even when
     * boot fails. It is volatile so that other threads read the current value.
     */
    private static volatile boolean inPreMain;

    /** the kernel class, loaded through the agent class loader */
    private static final String KERNEL_CLASS = "com.fenvetra.ee.agent.appagent.kernel.AgentKernel";

    /** the factory of the agent's log4j loggers, loaded through the agent class loader */
    private static final String LOGGER_FACTORY_CLASS = "com.fenvetra.ee.agent.util.AgentLoggerFactory";

    /** the classes of this package, entrypoint and boot: woven code calls them, so all loaders share them */
    private static final String[] SHARED_CLASSES = { "com\\.fenvetra\\.ee\\.agent\\.appagent\\.([^.]+|(entrypoint|boot)\\..+)" };

    /**
     * @return true only while premain runs
     */
    public static boolean isInPreMain()
    {
        return inPreMain;
    }

    public static void premain(String agentArgs, Instrumentation instrumentation)
    {
        inPreMain = true;
        try
        {
            File jar = new File(AgentEntryPoint.class.getProtectionDomain().getCodeSource().getLocation().toURI());

            // the kernel runs in the agent class loader, apart from the application's classes; the
            // classes that woven code and the kernel share stay with the application class loader
            AgentClassLoader.setClassLoadPatterns(SHARED_CLASSES);
            // With the patterns set just before, com.fenvetra.ee.agent.appagent.AgentEntryPoint
            // (no dot after the package) and ...appagent.boot.hotspot.BootHotspotData (under
            // boot.) stay shared. ...appagent.kernel.AgentKernel matches neither branch, so it is
            // left to this loader.
            AgentClassLoader loader = AgentClassLoader.getAgentClassLoader(new URL[] { jar.toURI().toURL() },
                ClassLoader.getSystemClassLoader(), null);
            // the agent's loggers are made by its own factory, before the kernel takes its first logger
            loader.loadClass(LOGGER_FACTORY_CLASS).getMethod("install").invoke(null);
            loader.loadClass(KERNEL_CLASS).getMethod("boot", String.class, Instrumentation.class, String.class)
                .invoke(null, agentArgs, instrumentation, jar.getParent());
        }
        catch (Throwable t)
        {
            // the application runs on without the agent
            System.err.println("The agent did not start: " + t);
            t.printStackTrace();
        }
        finally
        {
            inPreMain = false;
        }
    }
}
