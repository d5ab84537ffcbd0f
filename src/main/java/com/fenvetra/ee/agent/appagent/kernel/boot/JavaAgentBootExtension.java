/*
 * Lazily created singleton that stores the JavaAgent and BootServiceProvider in volatile fields
 * and answers the BootExtension queries by forwarding to them. Methods that go through javaAgent
 * throw NullPointerException until setJavaAgent has run. Methods that go through the provider
 * return null or false until setBootServiceProvider has run. As an IDTDProvider it opens a file in
 * the logging directory, which works only after defineAsDTDProvider has stored that directory and
 * a logger.
 */
package com.fenvetra.ee.agent.appagent.kernel.boot;

import com.fenvetra.ee.agent.appagent.kernel.spi.BootService;
import com.fenvetra.ee.agent.appagent.kernel.spi.BootServiceProvider;
import com.fenvetra.ee.agent.appagent.kernel.spi.DoNotObfuscate;
import com.fenvetra.ee.agent.appagent.kernel.spi.JavaAgent;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitor;
import com.fenvetra.ee.agent.util.AgentFlags;
import com.fenvetra.ee.util.logging.AgentLogger;
import com.fenvetra.ee.util.SystemProperties;
import com.fenvetra.util.org.apache.log4j.xml.IDTDProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class JavaAgentBootExtension
  implements BootExtension, IDTDProvider, DoNotObfuscate
{
  private volatile JavaAgent javaAgent;
  private volatile BootServiceProvider bootServiceProvider;
  private volatile File loggingDirectory;
  /**
   * Shared by getInstance, getInstanceSync and setInstance, and may hold a different BootExtension
   * implementation if one is installed through setInstance.
   */
  private static volatile BootExtension instance;
  /**
   * Set only in defineAsDTDProvider and used in getDTDInputStream's error path.
   */
  private AgentLogger logger;
  /**
   * Indexes used below: 0 is a system property key, 1 is the DTD file name, and 2 is the format of
   * the open-failure message.
   */
  private static final String[] stringTable;

  // Decodes the XOR-masked string constants.
  static
  {
    String[] strings = new String[3];
    char key;
    char[] chars;

    chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      switch (i % 5)
      {
        case 0:
          key = 61;
          break;
        case 1:
          key = 33;
          break;
        case 2:
          key = 117;
          break;
        case 3:
          key = 92;
          break;
        default:
          key = 98;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    strings[0] = new String(chars).intern();

    chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      switch (i % 5)
      {
        case 0:
          key = 61;
          break;
        case 1:
          key = 33;
          break;
        case 2:
          key = 117;
          break;
        case 3:
          key = 92;
          break;
        default:
          key = 98;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    strings[1] = new String(chars).intern();

    chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      switch (i % 5)
      {
        case 0:
          key = 61;
          break;
        case 1:
          key = 33;
          break;
        case 2:
          key = 117;
          break;
        case 3:
          key = 92;
          break;
        default:
          key = 98;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    strings[2] = new String(chars).intern();

    stringTable = strings;
  }

  /**
   * Double-checked locking: the unlocked volatile read keeps the common path lock-free, and
   * getInstanceSync rechecks under the class lock so that two racing threads create only one
   * instance.
   */
  public static BootExtension getInstance()
  {
    if (instance == null)
    {
      getInstanceSync();
    }

    // Reads the field again rather than using getInstanceSync's return value; both normally give
    // the same object.
    return instance;
  }

  private static synchronized BootExtension getInstanceSync()
  {
    if (instance == null)
    {
      instance = new JavaAgentBootExtension();
    }

    return instance;
  }

  /**
   * Uses the same class lock as getInstanceSync. Passing null makes the next getInstance call
   * create a fresh default instance.
   */
  public static synchronized void setInstance(BootExtension bootExtension)
  {
    instance = bootExtension;
  }

  public JavaAgent getJavaAgent()
  {
    return this.javaAgent;
  }

  public void setJavaAgent(JavaAgent javaAgent)
  {
    this.javaAgent = javaAgent;
  }

  public void defineAsDTDProvider(File loggingDirectory, AgentLogger logger)
  {
    int counter = AgentFlags.counter;
    this.loggingDirectory = loggingDirectory;
    this.logger = logger;
    // Publishes this class's name under the property stringTable[0], so that code reading that
    // property can find this class.
    SystemProperties.setProperty(stringTable[0], getClass().getName());
    if (AgentFlags.flag)
    {
      counter++;
      AgentFlags.counter = counter;
    }
  }

  public InputStream getDTDInputStream()
  {
    int counter = AgentFlags.counter;
    // If defineAsDTDProvider never ran, loggingDirectory is null, and File(null, name) resolves
    // the name against the working directory instead.
    File dtdFile = new File(this.loggingDirectory, stringTable[1]);
    try
    {
      return new FileInputStream(dtdFile);
    }
    catch (Exception e)
    {
      // Formats the message from the file and the exception, logs it, and the method then returns
      // null instead of throwing.
      this.logger.error(String.format(stringTable[2], new Object[] { dtdFile, e }), e);
      if (counter != 0) AgentFlags.flag = !AgentFlags.flag;
      return null;
    }
  }

  public TransactionMonitor getTransactionMonitor()
  {
    if (this.bootServiceProvider != null)
    {
      return this.bootServiceProvider.getTransactionMonitor();
    }
    return null;
  }

  public String getInstallDir()
  {
    return this.javaAgent.getInstallDir();
  }

  public String getJavaAgentInstallDir()
  {
    return this.javaAgent.getJavaAgentInstallDir();
  }

  public BootServiceProvider getBootServiceProvider()
  {
    return this.bootServiceProvider;
  }

  public void setBootServiceProvider(BootServiceProvider bootServiceProvider)
  {
    this.bootServiceProvider = bootServiceProvider;
  }

  public BootService getServiceForName(String serviceName)
  {
    if (this.bootServiceProvider != null)
    {
      return this.bootServiceProvider.getService(serviceName);
    }
    return null;
  }

  public boolean isJava18()
  {
    return this.javaAgent.isJava18();
  }

  public String getDefaultLogDirectory()
  {
    return this.javaAgent.getDefaultLogDirectory();
  }

  public boolean isDeadlockProneJVM()
  {
    return this.javaAgent.isDeadlockProneJVM();
  }

  /**
   * Returns the loader of the concrete JavaAgent class, which may be null if the bootstrap loader
   * defined it.
   */
  public ClassLoader getJavaAgentClassLoader()
  {
    return this.javaAgent.getClass().getClassLoader();
  }

  /**
   * Static check that is false when instance is unset, when instance is another BootExtension
   * type, or when no agent is attached or the agent reports it is not initialized.
   */
  public static boolean isInitialized() {
    boolean initialized = false;
    if ((instance instanceof JavaAgentBootExtension)) {
      JavaAgentBootExtension extension = (JavaAgentBootExtension)instance;
      initialized = (extension.javaAgent != null) && (extension.javaAgent.isInitialized());
    }
    return initialized;
  }

  public boolean isInPreMain() {
    if (this.bootServiceProvider != null)
    {
      return this.bootServiceProvider.isInPreMain();
    }
    return false;
  }

  public boolean isRunningAtJVMInit() {
    if (this.bootServiceProvider != null)
    {
      return this.bootServiceProvider.isRunningAtJVMInit();
    }
    return false;
  }
}
