/*
 * Tracks whether method interceptors are disabled, either manually through disable and enable or
 * by the agent through setAgentDisabled. It writes warnings in ways that never let a logging
 * failure escape into the caller. It also keeps a process-wide shared delegate that only the first
 * claimant can set.
 */
package com.fenvetra.ee.agent.appagent.kernel.bootimpl;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.IAgentBootLogger;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.IBaseMethodInterceptorDelegator;

public class BaseMethodInterceptorDelegatorImpl
  implements IBaseMethodInterceptorDelegator
{
  /**
   * Default logger, replaceable through setLogger.
   */
  private IAgentBootLogger logger = new DelegatorBootLogger(this, null);
  protected volatile boolean manuallyDisabled;
  protected volatile boolean agentDisabled;
  protected volatile boolean usePrivilegedAction;
  protected static volatile InterceptorDelegate sharedDelegate;
  private static final String stringTable;

  // Decodes the XOR-masked message prefix.
  static
  {
    char key;
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      switch (i % 5)
      {
        case 0:
          key = 64;
          break;
        case 1:
          key = 108;
          break;
        case 2:
          key = 36;
          break;
        case 3:
          key = 97;
          break;
        default:
          key = 57;
          break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    stringTable = new String(chars).intern();
  }

  public boolean isDisabled()
  {
    // Either flag alone disables interception, so enable() clears only the manual flag and leaves
    // an agent-set disable in force.
    return (this.manuallyDisabled) || (this.agentDisabled);
  }

  public void disable() {
    this.manuallyDisabled = true;
  }

  public void enable() {
    this.manuallyDisabled = false;
  }

  public void setAgentDisabled(boolean agentDisabled) {
    this.agentDisabled = agentDisabled;
  }

  /**
   * Retries the same warning once, then silently drops a second failure.
   */
  public final void safeWarn(String message, Throwable throwable)
  {
    try {
      this.logger.warn(message, throwable);
    }
    catch (Throwable loggingError)
    {
      try {
        this.logger.warn(message, throwable);
      }
      catch (Throwable fallbackError)
      {
        // the logger failed again: nothing may reach the instrumented code
      }
    }
  }

  public final void setUsePrivilegedAction(boolean usePrivilegedAction) {
    this.usePrivilegedAction = usePrivilegedAction;
  }

  /**
   * The message is the stored prefix plus throwable.toString(). The first attempt logs only this
   * text, and the fallback also passes the throwable itself.
   */
  public final void safeError(Throwable throwable) {
    try {
      this.logger.warn(stringTable + throwable.toString());
    }
    catch (Throwable loggingError)
    {
      try {
        this.logger.warn(stringTable + throwable.toString(), throwable);
      }
      catch (Throwable fallbackError)
      {
        // the logger failed again: nothing may reach the instrumented code
      }
    }
  }

  public final void setLogger(IAgentBootLogger logger) {
    this.logger = logger;
  }

  /**
   * First caller wins: it gets true and its delegate is kept. Later calls return false and leave
   * the stored delegate unchanged. The class lock stops two racing callers from both getting true,
   * and the volatile field lets unlocked reads see the stored delegate.
   */
  public static final synchronized boolean claimSharedDelegate(InterceptorDelegate delegate) {
    if (sharedDelegate == null) {
      sharedDelegate = delegate;
      return true;
    }

    return false;
  }
}
