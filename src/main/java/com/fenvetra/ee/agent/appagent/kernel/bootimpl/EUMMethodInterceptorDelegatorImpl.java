/*
 * Registry that maps integer ids to EUM injectors. register stores an injector under a new id and
 * returns that id, and callers pass the id back in later calls. The header and footer methods look
 * up the injector by id and forward the injection to it. An unknown id makes them do nothing.
 */
package com.fenvetra.ee.agent.appagent.kernel.bootimpl;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.EUMMethodInterceptorDelegatorBoot;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.IEUMMethodInterceptorDelegator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class EUMMethodInterceptorDelegatorImpl
  implements IEUMMethodInterceptorDelegator
{
  /**
   * Starts at 0 and is pre-incremented, so the first id is 1. Ids are never reused, because this
   * class has no way to remove an entry.
   */
  private AtomicInteger idCounter;
  /**
   * A ConcurrentHashMap lets register and the lookups run on different threads.
   */
  private Map<Integer, EUMMethodInterceptorDelegatorBoot.Injector> injectors;

  public EUMMethodInterceptorDelegatorImpl()
  {
    this.idCounter = new AtomicInteger(0);
    this.injectors = new ConcurrentHashMap<>();
  }
  /**
   * The overloads without bytes forward null in the byte-array position.
   */
  public final void safeParseAndInjectHeaderJS(Object target, String content, Object context, int injectorId) {
    EUMMethodInterceptorDelegatorBoot.Injector injector = this.injectors.get(Integer.valueOf(injectorId));
    if (injector != null)
      injector.injectHeader(target, null, content, context);
  }

  public final void safeParseAndInjectFooterJS(Object target, String content, Object context, int injectorId) {
    EUMMethodInterceptorDelegatorBoot.Injector injector = this.injectors.get(Integer.valueOf(injectorId));
    if (injector != null)
      injector.injectFooter(target, null, content, context);
  }

  public final void safeParseAndInjectHeaderJS(Object target, byte[] bytes, String content, Object context, int injectorId) {
    EUMMethodInterceptorDelegatorBoot.Injector injector = this.injectors.get(Integer.valueOf(injectorId));
    if (injector != null)
      injector.injectHeader(target, bytes, content, context);
  }

  public final void safeParseAndInjectFooterJS(Object target, byte[] bytes, String content, Object context, int injectorId) {
    EUMMethodInterceptorDelegatorBoot.Injector injector = this.injectors.get(Integer.valueOf(injectorId));
    if (injector != null)
      injector.injectFooter(target, bytes, content, context);
  }

  /**
   * Returns the id boxed as an Object, and callers pass its int value back as injectorId. After
   * Integer.MAX_VALUE registrations, the counter wraps to negative ids.
   */
  public final Object register(EUMMethodInterceptorDelegatorBoot.Injector injector) {
    int id = this.idCounter.incrementAndGet();
    this.injectors.put(Integer.valueOf(id), injector);
    return Integer.valueOf(id);
  }
}
