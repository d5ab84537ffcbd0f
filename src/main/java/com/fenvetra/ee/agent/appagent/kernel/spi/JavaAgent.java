/*
 * A read-only view of the running agent: its install locations, its default log directory and
 * flags about the JVM and its own initialization.
 */
package com.fenvetra.ee.agent.appagent.kernel.spi;

/**
 * The agent as started in the JVM: where it is installed, where it logs and
 * what it found out about the JVM it runs in.
 */
public interface JavaAgent
{
    String getInstallDir();

    String getJavaAgentInstallDir();

    boolean isJava18();

    String getDefaultLogDirectory();

    boolean isDeadlockProneJVM();

    boolean isInitialized();
}
