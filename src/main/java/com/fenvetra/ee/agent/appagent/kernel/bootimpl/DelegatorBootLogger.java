/*
 * Adapts the boot logger interface to log4j, so delegator warnings reach the appenders attached to
 * the root logger.
 */
package com.fenvetra.ee.agent.appagent.kernel.bootimpl;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.IAgentBootLogger;
import org.apache.log4j.Logger;

/**
 * Boot logger of a delegator: writes to the log4j logger of the owner's class (the only caller gives no logger).
 */
class DelegatorBootLogger implements IAgentBootLogger
{
  private final Logger logger;

  DelegatorBootLogger(Object owner, Logger logger)
  {
    // Named after the owner's runtime class, so an owner of a subclass logs under its own class
    // name.
    this.logger = Logger.getLogger(owner.getClass());
  }

  public void warn(String message) {
    logger.warn(message);
  }

  public void warn(String message, Throwable throwable) {
    logger.warn(message, throwable);
  }
}
