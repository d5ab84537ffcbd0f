/*
 * Weaves interceptor calls into classes as the JVM loads or retransforms them. The JVM's call is
 * handed to the engine together with this transformer. The package-private transform first reads
 * only the class's headers and asks every target, in order, whether it wants the class. It binds
 * each matching target's interceptor to an id and collects those ids per method. Only when some
 * method is picked is the class read again and rewritten through an interceptor visitor, after
 * which the monitor is told and the shared index of woven classes is updated. A set of abort
 * flags, shared across threads, lets another thread have a running result thrown away.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.FastInterceptorClassRegistryBoot;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.ClassInfoCache;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.InterceptorClassVisitor;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciTarget;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassContext;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InterceptorConfig;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MethodContext;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MethodInfo;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ReportingMatcher;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitorService;
import org.apache.log4j.Logger;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

import java.lang.instrument.ClassFileTransformer;
import java.security.ProtectionDomain;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The engine's class file transformer: weaves the interceptor calls of the matching targets into a class.
 * A class loading for the first time is matched by the name rules of the targets, from its class file; a loaded
 * class being retransformed by their class rules.
 */
public class BciTransformer implements ClassFileTransformer
{
    private static final Logger logger = Logger.getLogger(BciTransformer.class);

    private final BciRuleEngine ruleEngine;
    private final BciEngine engine;
    /**
     * Read once per run into a local, because another thread may set it at any time; it is null
     * until setAgentMonitor, and then nobody is told.
     */
    private volatile AgentMonitor agentMonitor;
    private volatile TransactionMonitorService transactionMonitor;
    /** classes whose running transformation was given up */
    private final Set<String> aborted = ConcurrentHashMap.newKeySet();

    BciTransformer(BciRuleEngine ruleEngine, BciEngine engine)
    {
        this.ruleEngine = ruleEngine;
        this.engine = engine;
    }

    /**
     * The JVM's entry point: the protection domain is dropped and the engine's answer goes
     * straight back, null meaning the class stays unchanged.
     */
    public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined,
        ProtectionDomain protectionDomain, byte[] classfileBuffer)
    {
        return engine.transform(this, loader, className, classBeingRedefined, classfileBuffer);
    }

    /**
     * @return the woven class, null if no target matches it
     */
    byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined, byte[] classfileBuffer)
    {
        // A null name, a switched-off engine or an excluded name ends here with null and leaves
        // the index untouched.
        if (className == null || engine.isTransformDisabled() || engine.isExcludedClassName(className))
        {
            return null;
        }
        // Clears a flag left by an abort from before this run, so only an abort that arrives while
        // this run weaves can drop its result; a flag set after the check below waits until the
        // next run of that name clears it here. Flags go by name alone, so an abort covers a run
        // of that name under any loader.
        aborted.remove(className);
        ClassReader reader = new ClassReader(classfileBuffer);
        ClassNode node = new ClassNode();
        // A first, cheap read: code, debug data and frames are skipped, which leaves the class
        // header, its annotations and each method's name, descriptor and annotations, all that
        // matching needs.
        reader.accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);

        Set<BciTarget> chosen = new HashSet<BciTarget>();
        Map<String, Set<Integer>> interceptorIds = selectMethods(node, loader, classBeingRedefined, chosen);
        // chosen is filled in the same step as the ids, so it is empty here too, and the call
        // below drops any earlier entry for the class from the index.
        if (interceptorIds.isEmpty())
        {
            InstrumentedClassIndex.setInstrumentationTargets(node.name.replace('/', '.'), chosen);
            return null;
        }
        // The second read does the weaving over the full class; giving the reader to the writer
        // lets ASM start from the original constant pool, and frames are recomputed with the
        // class's own loader.
        ClassWriter writer = new LoaderClassWriter(reader, loader);
        reader.accept(new InterceptorClassVisitor(writer, interceptorIds), ClassReader.EXPAND_FRAMES);
        byte[] woven = writer.toByteArray();
        // remove both tests and clears the flag; if abort came in during the weaving, the woven
        // bytes are dropped, null is returned, and neither the monitor nor the index hears of this
        // run.
        if (aborted.remove(className))
        {
            return null;
        }
        AgentMonitor monitor = agentMonitor;
        if (monitor != null)
        {
            monitor.classWoven(className, loader, interceptorIds.keySet());
        }
        // Stored under the dotted name, e.g. com/example/Shop becomes com.example.Shop, the form
        // the index is queried by.
        InstrumentedClassIndex.setInstrumentationTargets(node.name.replace('/', '.'), chosen);
        return woven;
    }

    /**
     * @param chosen receives the targets that match a method
     * @return the ids of the interceptors, in the order of the targets, by name and descriptor of each method targets match
     */
    private Map<String, Set<Integer>> selectMethods(ClassNode node, ClassLoader loader, Class<?> loaded, Set<BciTarget> chosen)
    {
        // Insertion ordered, so methods keep their class-file order and each id set keeps the
        // order of the targets.
        Map<String, Set<Integer>> interceptorIds = new LinkedHashMap<String, Set<Integer>>();
        // Both contexts are built on first need and shared by every later target of this class;
        // methodContext stays null on the first-load path, which works from the class file only.
        ClassContext classContext = null;
        MethodContext methodContext = null;
        for (BciTarget target : ruleEngine.getTargets())
        {
            InterceptorConfig config = target.getConfig();
            if (target.isDisabled() || config.getMethodMatcher() == null)
            {
                continue;
            }
            boolean classMatches;
            // A class being redefined is already loaded, so its Class object and cached class info
            // feed the target's class matcher; a class loading for the first time has only its
            // class file, so the name rule is asked instead. A target without the matcher or rule
            // its path needs never matches.
            if (loaded != null)
            {
                if (classContext == null)
                {
                    classContext = new ClassContext(loader, node.name);
                    classContext.setClass(loaded);
                    methodContext = new MethodContext(loaded, classInfo(node, loader), engine);
                }
                classMatches = config.getClassMatcher() != null && config.getClassMatcher().matches(classContext, methodContext);
            }
            else
            {
                if (classContext == null)
                {
                    classContext = new ClassContext(loader, node.name);
                    classContext.setClassFile(node, annotationTypes(node.visibleAnnotations),
                        ClassInfoCache.getInstance(engine));
                }
                ReportingMatcher nameRule = config.getNameRule();
                classMatches = nameRule != null && nameRule.matches(classContext);
            }
            if (!classMatches)
            {
                continue;
            }
            // A target whose interceptor can't be had skips this class only; the next class tries
            // again.
            int id = interceptorId(target);
            if (id < 0)
            {
                continue;
            }
            for (MethodNode method : node.methods)
            {
                // Keys join name and descriptor, so overloads stay apart. Example: if target A has
                // id 3, target B has id 5 and both match run()V, that key gets 3 then 5; another
                // target bound to id 3 adds nothing, since the set keeps one copy.
                if (config.getMethodMatcher().matches(methodInfo(method)))
                {
                    interceptorIds.computeIfAbsent(method.name + method.desc, k -> new LinkedHashSet<Integer>()).add(id);
                    chosen.add(target);
                }
            }
            // Reached once the class matched and an id was found, even when none of its methods
            // matched.
            target.setMatchedClass(node.name.replace('/', '.'), loader);
        }
        return interceptorIds;
    }

    private ClassInfo classInfo(ClassNode node, ClassLoader loader)
    {
        return ClassInfoCache.getInstance(engine).fromClassNode(node, loader);
    }

    private static MethodInfo methodInfo(MethodNode method)
    {
        return new MethodInfo(method.name, method.desc, annotationTypes(method.visibleAnnotations));
    }

    /**
     * A null list, which is how ASM leaves a member without visible annotations, gives an empty
     * array; each descriptor becomes a dotted name, e.g. Lcom/example/Mark; gives
     * com.example.Mark.
     */
    private static String[] annotationTypes(List<AnnotationNode> visible)
    {
        String[] annotationTypes = new String[visible == null ? 0 : visible.size()];
        for (int i = 0; i < annotationTypes.length; i++)
        {
            annotationTypes[i] = Type.getType(visible.get(i).desc).getClassName();
        }
        return annotationTypes;
    }

    /**
     * @return the id the target's interceptor is bound under, binding a new instance first if needed; -1 if there is none
     */
    private int interceptorId(BciTarget target)
    {
        // The registry is asked first, so an interceptor class that is already bound keeps its id;
        // only an unbound class gets a new instance from its no-argument constructor. A failure
        // there is logged under the class name and becomes -1.
        Class<?> interceptorClass = target.getInterceptorClass();
        if (interceptorClass == null)
        {
            return -1;
        }
        int id = FastInterceptorClassRegistryBoot.getFastInterceptorId(interceptorClass);
        if (id < 0)
        {
            try
            {
                id = FastInterceptorClassRegistryBoot.bindFastInterceptorInstance(
                    target.getInterceptorClass().getDeclaredConstructor().newInstance());
            }
            catch (Exception e)
            {
                logger.error(interceptorClass.getName(), e);
                return -1;
            }
        }
        return id;
    }

    /**
     * Gives up the running transformation of the class: its result is not used.
     */
    void abort(String className, ClassLoader loader, Class<?> classBeingRedefined)
    {
        aborted.add(className);
    }

    void setAgentMonitor(AgentMonitor agentMonitor)
    {
        this.agentMonitor = agentMonitor;
    }

    void setTransactionMonitor(TransactionMonitorService transactionMonitor)
    {
        this.transactionMonitor = transactionMonitor;
    }

    BciEngine getEngine()
    {
        return engine;
    }

    /**
     * Computes frames with the loader of the class being woven, so that classes of any loader resolve.
     */
    private static class LoaderClassWriter extends ClassWriter
    {
        private final ClassLoader loader;

        LoaderClassWriter(ClassReader reader, ClassLoader loader)
        {
            super(reader, ClassWriter.COMPUTE_FRAMES);
            this.loader = loader;
        }

        /**
         * ASM loads classes through this loader when it must merge two types for a frame; the
         * bootstrap loader shows up as null, so the platform loader, which delegates to it, stands
         * in.
         */
        @Override
        protected ClassLoader getClassLoader()
        {
            return loader != null ? loader : ClassLoader.getPlatformClassLoader();
        }

        /**
         * If a type can't be loaded for the merge, the lookup throws, and java/lang/Object is
         * taken as the common super type so the class can still be written.
         */
        @Override
        protected String getCommonSuperClass(String type1, String type2)
        {
            try
            {
                return super.getCommonSuperClass(type1, type2);
            }
            catch (RuntimeException e)
            {
                return "java/lang/Object";
            }
        }
    }
}
