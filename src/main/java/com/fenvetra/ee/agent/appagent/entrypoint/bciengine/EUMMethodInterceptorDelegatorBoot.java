/*
 * Forwards page-writing calls from woven code to the kernel's end-user-monitoring delegator, which
 * applies the injector registered under the given id. Every method reads the volatile delegator
 * into a local once. Until AgentKernel installs the delegator at start, each method does nothing,
 * and register returns null. One overload of each inject call passes only the written text; the
 * other also passes the byte array being written.
 */
package com.fenvetra.ee.agent.appagent.entrypoint.bciengine;

/**
 * Static bridge for end-user monitoring: injectors register here and get an id; woven code hands the
 * page content it writes to the injector of that id, which adds the header or footer script.
 */
public final class EUMMethodInterceptorDelegatorBoot
{
    /**
     * Adds the monitoring script to a page that the target writes.
     */
    public interface Injector
    {
        void injectHeader(Object target, byte[] bytes, String content, Object context);

        void injectFooter(Object target, byte[] bytes, String content, Object context);
    }

    /**
     * Volatile so that woven code on every thread sees the delegator once it is installed; it is
     * null until then.
     */
    private static volatile IEUMMethodInterceptorDelegator delegator;

    private EUMMethodInterceptorDelegatorBoot()
    {
    }

    public static void setDelegator(IEUMMethodInterceptorDelegator delegator)
    {
        EUMMethodInterceptorDelegatorBoot.delegator = delegator;
    }

    /**
     * @return the id to inject with, or null while no kernel delegator is installed
     */
    public static Object register(Injector injector)
    {
        IEUMMethodInterceptorDelegator d = delegator;
        // An injector registered before the delegator is installed gets null, and it is not stored
        // anywhere.
        return d != null ? d.register(injector) : null;
    }

    public static void safeParseAndInjectHeaderJS(Object target, String content, Object context, int injectorId)
    {
        IEUMMethodInterceptorDelegator d = delegator;
        if (d != null)
        {
            d.safeParseAndInjectHeaderJS(target, content, context, injectorId);
        }
    }

    public static void safeParseAndInjectFooterJS(Object target, String content, Object context, int injectorId)
    {
        IEUMMethodInterceptorDelegator d = delegator;
        if (d != null)
        {
            d.safeParseAndInjectFooterJS(target, content, context, injectorId);
        }
    }

    public static void safeParseAndInjectHeaderJS(Object target, byte[] bytes, String content, Object context,
        int injectorId)
    {
        IEUMMethodInterceptorDelegator d = delegator;
        if (d != null)
        {
            d.safeParseAndInjectHeaderJS(target, bytes, content, context, injectorId);
        }
    }

    public static void safeParseAndInjectFooterJS(Object target, byte[] bytes, String content, Object context,
        int injectorId)
    {
        IEUMMethodInterceptorDelegator d = delegator;
        if (d != null)
        {
            d.safeParseAndInjectFooterJS(target, bytes, content, context, injectorId);
        }
    }
}
