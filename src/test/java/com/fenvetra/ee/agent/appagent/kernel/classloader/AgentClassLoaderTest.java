/*
 * Exercises AgentClassLoader on the test's own class output. It checks that the loader defines
 * classes from its URLs itself and caches them, and hands JDK classes and pattern-matched names to
 * its parent. Generated bytes are defined only on request, and loads are refused while the current
 * thread is marked as transforming. The static class-load patterns are reset in finally so other
 * tests start without them.
 */
package com.fenvetra.ee.agent.appagent.kernel.classloader;

import org.junit.jupiter.api.Test;

import java.io.InputStream;
import java.net.URL;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

class AgentClassLoaderTest
{
    /** a class of the test's own class path, loaded once more through the agent loader */
    public static class Probe
    {
    }

    private static URL testClasses()
    {
        // The code source of Probe is the test class directory, so giving it to the loader lets
        // that loader find Probe again.
        return Probe.class.getProtectionDomain().getCodeSource().getLocation();
    }

    @Test
    void loadsAgentClassesChildFirstAndJdkClassesFromTheParent() throws Exception
    {
        try (AgentClassLoader loader = AgentClassLoader.getAgentClassLoader(new URL[] { testClasses() }, null, null))
        {
            Class<?> probe = loader.loadClass(Probe.class.getName());
            assertSame(loader, probe.getClassLoader());
            // A second load returns the cached class rather than defining it again.
            assertSame(probe, loader.loadClass(Probe.class.getName()));
            // java.lang.String still resolves to the JVM's own class even with a null parent.
            assertSame(String.class, loader.loadClass("java.lang.String"));
        }
    }

    @Test
    void classLoadPatternsGoToTheParentFirst() throws Exception
    {
        // The regex matches the binary name, which ends in $Probe for this nested class; the
        // backslash escapes the dollar sign.
        AgentClassLoader.setClassLoadPatterns(new String[] { ".*\\$Probe" });
        try (AgentClassLoader loader = AgentClassLoader.getAgentClassLoader(new URL[] { testClasses() },
            getClass().getClassLoader(), null))
        {
            // With the test's loader as parent, the pattern brings back the parent's Probe instead
            // of a second copy.
            assertSame(Probe.class, loader.loadClass(Probe.class.getName()));
        }
        finally
        {
            AgentClassLoader.setClassLoadPatterns(null);
        }
    }

    @Test
    void definesGeneratedClassOnlyWhenAskedForIt() throws Exception
    {
        String name = Probe.class.getName();
        byte[] bytes;
        try (InputStream in = Probe.class.getResourceAsStream("AgentClassLoaderTest$Probe.class"))
        {
            // The raw class file of Probe, read from the test classes, stands in for generated
            // bytes.
            bytes = in.readAllBytes();
        }
        try (AgentClassLoader loader = AgentClassLoader.getAgentClassLoader(new URL[0], null, null))
        {
            // With no URLs the class cannot be found before it is defined.
            assertThrows(ClassNotFoundException.class, () -> loader.loadClass(name));
            // The name is passed in internal form, with slashes instead of dots.
            loader.defineGeneratedClass(name.replace('.', '/'), bytes, null);
            assertSame(loader, loader.loadClass(name).getClassLoader());
        }
    }

    @Test
    void refusesClassLoadsWhileTransformingOnTheThread() throws Exception
    {
        try (AgentClassLoader loader = AgentClassLoader.getAgentClassLoader(new URL[] { testClasses() }, null, null))
        {
            loader.setTransformOnCurrentThread(true);
            assertThrows(ClassNotFoundException.class, () -> loader.loadClass(Probe.class.getName()));
            loader.setTransformOnCurrentThread(false);
            // The refused load is not remembered: once the flag is cleared, the same name loads
            // from the agent loader.
            assertSame(loader, loader.loadClass(Probe.class.getName()).getClassLoader());
        }
    }
}
