/*
 * Starts a real AgentKernel once, using a rules file and a proxy Instrumentation, and then drives
 * the ClassFileTransformer that the BciEngine registered. Each test reads a nested class's class
 * file, passes it through that transformer, defines the result in a fresh child loader and calls
 * it by reflection. Recorder's static list catches every interceptor entry and exit. The static
 * fields are shared by all tests and by ClassTransformServiceTest: startKernel fills engine and
 * transformer, and the fake Instrumentation stores retransformed bytes in retransformed. Tests
 * clear Recorder.calls after weaving and before calling, so only the calls they make themselves
 * are compared.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.controller.ControllerStandIn;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.BaseMethodInterceptorDelegatorBoot;
import com.fenvetra.ee.agent.appagent.kernel.AgentKernel;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.BaseMethodInterceptorDelegatorImpl;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciTarget;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassContext;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassNameMatcher;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitorService;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.util.spi.TimedTaskExecutor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.instrument.ClassDefinition;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicIntegerArray;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The engine as the kernel starts it, with the rules of the controller stand-in's file.
 */
class BciEngineTest
{
    /** the classes the fake JVM reports as loaded */
    static final List<Class<?>> loaded = new CopyOnWriteArrayList<Class<?>>();
    /** the classes the engine handed back for retransformation, woven */
    static final List<byte[]> retransformed = new CopyOnWriteArrayList<byte[]>();
    /**
     * Set by the fake Instrumentation's addTransformer, so it always holds the transformer the
     * engine registered last; both transform() and retransformation go through it.
     */
    static ClassFileTransformer transformer;
    /** addTransformer, removeTransformer */
    static final AtomicIntegerArray transformerCalls = new AtomicIntegerArray(2);
    /**
     * Set once by startKernel; once it is non-null, a later caller of startKernel does not start a
     * second kernel.
     */
    static BciEngine engine;

    /**
     * Every woven method named in these rules takes exactly one argument, so args[0] always
     * exists; entries read like "start twice 21" and "end twice 42".
     */
    public static class Recorder extends AMethodInterceptor
    {
        static final List<String> calls = new CopyOnWriteArrayList<String>();

        public void methodStart(Object target, String className, String methodName, Object[] args, int id, Object extra)
        {
            calls.add(prefix() + "start " + methodName + " " + args[0]);
        }

        public void methodEnd(Object target, String className, String methodName, Object[] args, Throwable thrown,
            Object returnValue, int id, Object extra)
        {
            // A thrown exception is recorded by its message in place of the return value, so
            // fail("boom") records "end fail boom".
            calls.add(prefix() + "end " + methodName + " " + (thrown != null ? thrown.getMessage() : returnValue));
        }

        /**
         * Overridden by Second so that the two interceptors woven into Twin.both can be told apart
         * in the one shared list.
         */
        String prefix()
        {
            return "";
        }
    }

    public static class Second extends Recorder
    {
        String prefix()
        {
            return "second ";
        }
    }

    public interface Greeter
    {
        String greet(String who);
    }

    public static class Hello implements Greeter
    {
        public String greet(String who)
        {
            return "hello " + who;
        }
    }

    /**
     * Woven through rule 4, which matches by superclass; its override returns x + x, so twice(3)
     * records "end twice 6".
     */
    public static class Child extends Sample
    {
        public int twice(int x)
        {
            return x + x;
        }
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface Tagged
    {
    }

    @Tagged
    public static class Marked
    {
        public int plusOne(int x)
        {
            return x + 1;
        }
    }

    /** has the methods the rules name, but not the interface, super class or annotation */
    public static class Lookalike
    {
        public String greet(String who)
        {
            return who;
        }

        public int twice(int x)
        {
            return x;
        }

        public int plusOne(int x)
        {
            return x;
        }
    }

    /**
     * Named by rules 6, 7 and 8: Recorder twice (by exact name, and as a subclass of
     * java.lang.Object) and Second once.
     */
    public static class Twin
    {
        public int both(int x)
        {
            return x;
        }
    }

    /**
     * twice and fail are named by rules 1 and 2; untouched has no rule and must stay unwoven.
     */
    public static class Sample
    {
        public int twice(int x)
        {
            return 2 * x;
        }

        public void fail(String message)
        {
            throw new IllegalStateException(message);
        }

        public int untouched(int x)
        {
            return x;
        }
    }

    /**
     * Only ever reported as already loaded, so it is reached by retransformation, never at load.
     */
    public static class LoadedSample
    {
        public String echo(String s)
        {
            return s;
        }
    }

    /**
     * Starts the kernel once for the tests of the engine.
     */
    @BeforeAll
    static synchronized void startKernel() throws Exception
    {
        // Synchronized and guarded by engine because ClassTransformServiceTest calls this as its
        // own @BeforeAll too; only the first caller builds the kernel.
        if (engine != null)
        {
            // a test of another class may have taken the kernel's bridge delegator away meanwhile
            BaseMethodInterceptorDelegatorBoot.setDelegator(new BaseMethodInterceptorDelegatorImpl());
            return;
        }
        // Each rule line has the form key plus index = match type; class; method; parameter type;
        // interceptor class, with every class given by binary name.
        Path dir = Files.createTempDirectory("bciengine");
        File settings = dir.resolve("agent.properties").toFile();
        try (FileWriter w = new FileWriter(settings))
        {
            w.write(ControllerStandIn.BCI_RULE + "1=MATCHES_CLASS;" + Sample.class.getName() + ";twice;int;" + Recorder.class.getName() + "\n");
            // every service property key of the engine is blank: a change of "" is its transformer switch
            w.write(ControllerStandIn.PROPERTY_CHANGE + "=false\n");
            w.write(ControllerStandIn.BCI_RULE + "2=MATCHES_CLASS;" + Sample.class.getName() + ";fail;java.lang.String;" + Recorder.class.getName() + "\n");
            w.write(ControllerStandIn.BCI_RULE + "3=IMPLEMENTS_INTERFACE;" + Greeter.class.getName() + ";greet;java.lang.String;" + Recorder.class.getName() + "\n");
            w.write(ControllerStandIn.BCI_RULE + "4=INHERITS_FROM_CLASS;" + Sample.class.getName() + ";twice;int;" + Recorder.class.getName() + "\n");
            w.write(ControllerStandIn.BCI_RULE + "5=HAS_CLASS_ANNOTATION;" + Tagged.class.getName() + ";plusOne;int;" + Recorder.class.getName() + "\n");
            // two targets of one interceptor and one of another on Twin.both
            w.write(ControllerStandIn.BCI_RULE + "6=MATCHES_CLASS;" + Twin.class.getName() + ";both;int;" + Recorder.class.getName() + "\n");
            w.write(ControllerStandIn.BCI_RULE + "7=MATCHES_CLASS;" + Twin.class.getName() + ";both;int;" + Second.class.getName() + "\n");
            // Rule 8 matches Twin a second time, through its superclass Object and with the same
            // interceptor as rule 6; the Twin test expects Recorder to be woven only once.
            w.write(ControllerStandIn.BCI_RULE + "8=INHERITS_FROM_CLASS;java.lang.Object;both;int;" + Recorder.class.getName() + "\n");
        }
        AgentKernel kernel = new AgentKernel(dir.toString());
        JavaAgentBootExtension.getInstance().setJavaAgent(kernel);
        JavaAgentBootExtension.getInstance().setBootServiceProvider(kernel);
        kernel.start(new ControllerStandIn(settings.getPath()), fakeInstrumentation());
        // The service is looked up by the name a fresh BciEngine reports.
        engine = (BciEngine) kernel.getService(new BciEngine().getName());
        // The kernel's start must have called addTransformer on the fake, or every transform()
        // below would fail on a null transformer.
        assertNotNull(transformer, "the engine registers its transformer");
    }

    @Test
    void wovenClassCallsInterceptorOnEntryAndExitUntilHotDisabled() throws Exception
    {
        // A null beingRedefined makes this a load-time transform; define puts the woven bytes in a
        // child loader, so they become a class separate from the original Sample.
        Class<?> woven = define(Sample.class, transform(Sample.class, null));
        Object sample = woven.getConstructor().newInstance();
        // Cleared after weaving and construction so that only the calls below are compared.
        Recorder.calls.clear();

        assertEquals(42, woven.getMethod("twice", int.class).invoke(sample, 21));
        InvocationTargetException e = assertThrows(InvocationTargetException.class,
            () -> woven.getMethod("fail", String.class).invoke(sample, "boom"));
        assertEquals("boom", e.getCause().getMessage());
        woven.getMethod("untouched", int.class).invoke(sample, 1);
        // untouched(1) adds nothing because no rule names it; fail's exit is recorded with the
        // exception's message.
        assertEquals(List.of("start twice 21", "end twice 42", "start fail boom", "end fail boom"), Recorder.calls);

        // While hot-disabled, the woven method still runs but the interceptor is not called, so
        // the list stays at 4 entries.
        engine.hotDisable();
        try
        {
            woven.getMethod("twice", int.class).invoke(sample, 1);
            assertEquals(4, Recorder.calls.size());
        }
        finally
        {
            // Re-enabled in finally so that a failed assertion does not leave the shared engine
            // disabled for later tests.
            engine.hotEnable();
        }
        woven.getMethod("twice", int.class).invoke(sample, 2);
        // twice(2) adds "start twice 2" at index 4 and "end twice 4" at index 5, which shows that
        // interception has resumed.
        assertEquals("end twice 4", Recorder.calls.get(5));
    }

    @Test
    void rulesOfEachMatchTypeWeaveTheClassesTheyMatchAtLoad() throws Exception
    {
        // The casts work because define's child loader delegates to the test's loader for Greeter
        // and Sample, so the woven classes implement and extend the same types the test sees.
        Greeter hello = (Greeter) define(Hello.class, transform(Hello.class, null)).getConstructor().newInstance();
        Sample child = (Sample) define(Child.class, transform(Child.class, null)).getConstructor().newInstance();
        Class<?> marked = define(Marked.class, transform(Marked.class, null));
        Recorder.calls.clear();

        hello.greet("you");
        child.twice(3);
        marked.getMethod("plusOne", int.class).invoke(marked.getConstructor().newInstance(), 1);
        assertEquals(List.of("start greet you", "end greet hello you", "start twice 3", "end twice 6",
            "start plusOne 1", "end plusOne 2"), Recorder.calls);
        // A null result means the transformer left the class alone: Lookalike has the named
        // methods but not the interface, superclass or annotation.
        assertNull(transform(Lookalike.class, null));
    }

    @Test
    void everyInterceptorOfAMethodIsWovenOnceInTheOrderOfTheTargets() throws Exception
    {
        Class<?> twin = define(Twin.class, transform(Twin.class, null));
        Recorder.calls.clear();

        twin.getMethod("both", int.class).invoke(twin.getConstructor().newInstance(), 1);
        // Recorder, from the first target, wraps Second: it starts first and ends last, and it
        // appears once although rules 6 and 8 both name it.
        assertEquals(List.of("start both 1", "second start both 1", "second end both 1", "end both 1"), Recorder.calls);
    }

    @Test
    void theRescanSkipsTheClassesOfAnInterceptorsOwnPackage()
    {
        // Recorder and Sample are both nested in BciEngineTest and so share one package; a class
        // of that package is skipped, while java.lang.String is not.
        BciTarget target = new BciTarget(new ClassNameMatcher(Sample.class.getName()), Recorder.class);
        ClassContext context = new ClassContext(null, null);
        TransactionMonitorService monitor = engine.getTransactionMonitor();

        assertTrue(monitor.shouldSkip(target, target.getConfig(), Sample.class.getName(),
            Sample.class.getName().replace('.', '/'), context));
        assertFalse(monitor.shouldSkip(target, target.getConfig(), "java.lang.String", "java/lang/String", context));
    }

    /**
     * Two addTransformer calls and one removeTransformer call over the single kernel start leave
     * the transformer registered; the counts hold only because startKernel never starts a second
     * kernel.
     */
    @Test
    void propertyChangeFromStandInReachesEngine()
    {
        // "false" re-adds the transformer, retransform capable (asserted by the fake)
        assertEquals(2, transformerCalls.get(0));
        assertEquals(1, transformerCalls.get(1));
    }

    @Test
    void ruleAddedAfterStartReachesLoadedClass() throws Exception
    {
        // Reported by the fake's getAllLoadedClasses, so a rule for it can only take effect
        // through retransformClasses, which the fake answers by running the transformer with the
        // class as beingRedefined.
        loaded.add(LoadedSample.class);
        retransformed.clear();
        BciTarget target = new BciTarget(new ClassNameMatcher(LoadedSample.class.getName(),
            new StringMatch(StringMatchType.EQUALS, "echo")), Recorder.class);
        // The rule arrives after start: the engine has to find the loaded class itself and have it
        // retransformed before registerRules returns, since the assertion follows directly.
        engine.registerRules(Recorder.class, Collections.singletonList(new BciTarget[] { target }));

        assertEquals(1, retransformed.size());
        Class<?> woven = define(LoadedSample.class, retransformed.get(0));
        Recorder.calls.clear();
        woven.getMethod("echo", String.class).invoke(woven.getConstructor().newInstance(), "hi");
        assertEquals(List.of("start echo hi", "end echo hi"), Recorder.calls);
    }

    @Test
    void instrumentClassRedefinesTheClassFromItsClassFileAndClosesIt() throws Exception
    {
        // The child loader below defines Sample anew and records when its resource stream is
        // closed, so the test can see that instrumentClass reads those bytes and closes the
        // stream.
        byte[] file = bytes(Sample.class);
        boolean[] closed = { false };
        // the class file's name suffix is a blank hidden string: this loader serves its class file under any name
        Class<?> c = new ClassLoader(Sample.class.getClassLoader())
        {
            Class<?> define()
            {
                return defineClass(Sample.class.getName(), file, 0, file.length);
            }

            public InputStream getResourceAsStream(String name)
            {
                return new ByteArrayInputStream(file)
                {
                    public void close()
                    {
                        closed[0] = true;
                    }
                };
            }
        }.define();
        List<ClassDefinition> redefined = new ArrayList<ClassDefinition>();
        // This proxy treats the first argument of every call as a ClassDefinition array, so the
        // engine's only call must be one that carries the definitions.
        engine.instrumentClass(c, (Instrumentation) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { Instrumentation.class }, (proxy, method, args) -> redefined.addAll(List.of((ClassDefinition[]) args[0]))));

        assertEquals(1, redefined.size());
        assertSame(c, redefined.get(0).getDefinitionClass());
        // The definition holds exactly the bytes the loader served.
        assertArrayEquals(file, redefined.get(0).getDefinitionClassFile());
        assertTrue(closed[0], "stream closed");
    }

    @Test
    void theScanOfLoadedClassesStartsAfterTheInitialDelay()
    {
        // Starts at -1 so that a missing executor call fails the assertion instead of matching by
        // chance.
        long[] delay = { -1 };
        TimedTaskExecutor executor = (TimedTaskExecutor) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { TimedTaskExecutor.class }, (proxy, method, args) -> {
                // The second argument of the executor call is the delay; with schedule(2000L,
                // 5000L) it must be 2000, not 5000.
                delay[0] = (Long) args[1];
                return null;
            });
        new ClassScanTask(new Class<?>[0], executor, null, null, 100).schedule(2000L, 5000L);
        assertEquals(2000L, delay[0]);
    }

    /**
     * Mimics the JVM's callback: slash-separated internal name, null protection domain and the
     * class's own class file as the buffer; retransformClasses passes the class itself as
     * beingRedefined.
     */
    static byte[] transform(Class<?> c, Class<?> beingRedefined) throws Exception
    {
        return transformer.transform(c.getClassLoader(), c.getName().replace('.', '/'), beingRedefined, null, bytes(c));
    }

    static byte[] bytes(Class<?> c) throws Exception
    {
        // The resource is the simple binary name, for example BciEngineTest$Sample.class, resolved
        // against the class's own package.
        try (InputStream in = c.getResourceAsStream(c.getName().substring(c.getName().lastIndexOf('.') + 1) + ".class"))
        {
            return in.readAllBytes();
        }
    }

    /** defines the woven class in a loader of its own */
    static Class<?> define(Class<?> original, byte[] woven)
    {
        // A null means the transformer declined the class, which these tests treat as a failure.
        assertNotNull(woven, "woven");
        // A new loader per call lets the same class name be defined again in every test; its
        // parent resolves every other type, such as Recorder, to the test's own classes.
        return new ClassLoader(original.getClassLoader())
        {
            Class<?> define()
            {
                return defineClass(original.getName(), woven, 0, woven.length);
            }
        }.define();
    }

    /** the JVM as the agent sees it: it keeps the transformer and retransforms through it */
    static Instrumentation fakeInstrumentation()
    {
        return (Instrumentation) Proxy.newProxyInstance(BciEngineTest.class.getClassLoader(), new Class<?>[] { Instrumentation.class },
            (proxy, method, args) -> {
                switch (method.getName())
                {
                    case "addTransformer":
                        transformer = (ClassFileTransformer) args[0];
                        transformerCalls.incrementAndGet(0);
                        // The engine must register as retransform capable, because on a real JVM
                        // retransformClasses only passes through transformers added that way.
                        assertTrue(args.length == 2 && (Boolean) args[1], "retransform capable");
                        return null;
                    case "removeTransformer":
                        transformerCalls.incrementAndGet(1);
                        return true;
                    // Only the classes that tests add to loaded are reported.
                    case "getAllLoadedClasses":
                        return loaded.toArray(new Class<?>[0]);
                    case "isModifiableClass":
                    case "isRetransformClassesSupported":
                        return true;
                    case "retransformClasses":
                        for (Class<?> c : (Class<?>[]) args[0])
                        {
                            // Runs synchronously on the calling thread, so the woven bytes are
                            // already in retransformed when the engine's call returns.
                            byte[] woven = transform(c, c);
                            if (woven != null)
                            {
                                retransformed.add(woven);
                            }
                        }
                        return null;
                    default:
                        // Any other boolean method answers false, because a null could not be
                        // unboxed to the primitive return type.
                        return method.getReturnType() == boolean.class ? false : null;
                }
            });
    }
}
