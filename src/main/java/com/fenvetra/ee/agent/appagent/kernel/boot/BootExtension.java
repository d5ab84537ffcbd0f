/*
 * Contract for the agent's boot-time hub. An implementation is given the Java agent and the boot
 * service provider through the two setters. Through its getters it answers questions about install
 * directories, JVM traits, named services and the transaction monitor, and it can register itself
 * to supply a DTD from a logging directory.
 */
package com.fenvetra.ee.agent.appagent.kernel.boot;

import com.fenvetra.ee.agent.appagent.kernel.spi.BootService;
import com.fenvetra.ee.agent.appagent.kernel.spi.BootServiceProvider;
import com.fenvetra.ee.agent.appagent.kernel.spi.JavaAgent;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitor;
import com.fenvetra.ee.util.logging.AgentLogger;

import java.io.File;

public abstract interface BootExtension
{
  public abstract void setJavaAgent(JavaAgent javaAgent);

  public abstract JavaAgent getJavaAgent();

  public abstract TransactionMonitor getTransactionMonitor();

  public abstract String getInstallDir();

  public abstract String getJavaAgentInstallDir();

  public abstract BootServiceProvider getBootServiceProvider();

  public abstract void setBootServiceProvider(BootServiceProvider bootServiceProvider);

  /**
   * Looks up a service through the boot service provider.
   */
  public abstract BootService getServiceForName(String serviceName);

  public abstract boolean isJava18();

  public abstract String getDefaultLogDirectory();

  public abstract boolean isDeadlockProneJVM();

  public abstract ClassLoader getJavaAgentClassLoader();

  public abstract boolean isInPreMain();

  public abstract boolean isRunningAtJVMInit();

  /**
   * Records the directory and logger that later DTD requests use.
   */
  public abstract void defineAsDTDProvider(File loggingDirectory, AgentLogger logger);
}
