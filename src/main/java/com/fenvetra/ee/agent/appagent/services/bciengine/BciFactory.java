/*
 * Static factory methods that hand out the agent's bytecode-instrumentation components, so callers
 * depend on interface types while the concrete classes come from the asm501 packages. Most public
 * create methods forward to a private new method that does the actual construction, so swapping an
 * implementation means editing only that private method. Most methods build a fresh object with
 * new on each call, while the two ClassInfoProvider methods return whatever ClassInfoCache's
 * static accessors return. The factory keeps no state of its own, so its methods can be called in
 * any order.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.AsmAttributeHandler;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.AsmBciEngineService;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.AsmClassHook;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.AsmSampler;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.AsmSchedulerWrapper;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.AsmThreadPoolProvider;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.AsmTransformerAdapter;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.ClassInfoCache;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.hotspot.HotspotCallSiteTemplate;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.network.NetworkMarkerB;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.network.NetworkMarkerC;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.network.NetworkMarkerD;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.network.NetworkMarkerE;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.network.NetworkMarkerF;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.network.NetworkMarkerG;
import com.fenvetra.ee.agent.appagent.services.bciengine.attributes.AttributeHandler;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassHook;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ThreadPoolProvider;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciConfig;
import com.fenvetra.ee.agent.util.LogStore;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;

/**
 * Factory for core BCI engine components.
 */
public class BciFactory {
    /**
     * Each call yields a separate AsmBciEngineService, so code that needs one shared engine has to
     * keep the returned instance itself.
     */
    public static BciEngineService createEngine() {
        return newEngine();
    }

    private static BciEngineService newEngine() {
        return new AsmBciEngineService();
    }

    /**
     * Unlike most methods here, this constructs BciTransformer directly, passing the rule engine
     * and the engine through unchanged and in that order.
     */
    public static BciTransformer createTransformer(BciRuleEngine ruleEngine, BciEngine engine) {
        return new BciTransformer(ruleEngine, engine);
    }

    public static LoaderFilter createLoaderFilter(BciEngine engine) {
        return new LoaderFilter(engine);
    }

    /**
     * The four arguments go to the AgentMonitor constructor in the same order, and nothing is
     * checked here, so any validation is left to that constructor.
     */
    public static AgentMonitor createAgentMonitor(Instrumentation instrumentation, BciTransformer transformer,
                                                  LogStore logStore, BciEngine engine) {
        return new AgentMonitor(instrumentation, transformer, logStore, engine);
    }

    public static ClassInfoProvider createClassInfoProvider() {
        return newClassInfoProvider();
    }

    /**
     * Calls ClassInfoCache.sharedInstance() instead of new, so repeated calls return whatever
     * object that accessor hands out rather than a fresh one each time.
     */
    private static ClassInfoProvider newClassInfoProvider() {
        return ClassInfoCache.sharedInstance();
    }

    public static ClassInfoProvider createConfiguredClassInfoProvider(BciConfig config) {
        return newConfiguredClassInfoProvider(config);
    }

    /**
     * The config is passed to ClassInfoCache.getInstance, so whether different configs yield
     * different providers depends on that method, not on this factory.
     */
    private static ClassInfoProvider newConfiguredClassInfoProvider(BciConfig config) {
        return ClassInfoCache.getInstance(config);
    }

    public static SchedulerWrapper createWrapper(TaskScheduler realScheduler, BciEngine engine) {
        return newWrapper(realScheduler, engine);
    }

    /**
     * Returns an AsmSchedulerWrapper built around the given TaskScheduler and engine, typed as
     * SchedulerWrapper so callers never refer to the asm501 class.
     */
    private static SchedulerWrapper newWrapper(TaskScheduler realScheduler, BciEngine engine) {
        return new AsmSchedulerWrapper(realScheduler, engine);
    }

    public static TransformerAdapter createTransformerAdapter(Instrumentation instrumentation,
                                                                ClassFileTransformer transformer,
                                                                LogStore logger,
                                                                BciConfig config) {
        return newTransformerAdapter(instrumentation, transformer, logger, config);
    }

    /**
     * Builds the ASM adapter from the Instrumentation, the ClassFileTransformer, the logger and
     * the config, and the public method above adds nothing beyond forwarding to this.
     */
    private static TransformerAdapter newTransformerAdapter(Instrumentation instrumentation,
                                                                  ClassFileTransformer transformer,
                                                                  LogStore logger,
                                                                  BciConfig config) {
        return new AsmTransformerAdapter(instrumentation, transformer, logger, config);
    }

    public static ThreadPoolProvider createProvider(ThreadPoolManager threadPoolManager) {
        return newProvider(threadPoolManager);
    }

    /**
     * Each call creates a new AsmThreadPoolProvider around the given manager, so providers made
     * from the same manager are still distinct objects.
     */
    private static ThreadPoolProvider newProvider(ThreadPoolManager threadPoolManager) {
        return new AsmThreadPoolProvider(threadPoolManager);
    }

    public static BciMarker createHotspotMarker(BytecodeEngine bciEngine) {
        return newHotspotMarker(bciEngine);
    }

    /**
     * All seven marker methods share one shape, taking a BytecodeEngine and returning a new
     * BciMarker subtype built from it; this one builds a HotspotCallSiteTemplate.
     */
    private static BciMarker newHotspotMarker(BytecodeEngine bciEngine) {
        return new HotspotCallSiteTemplate(bciEngine);
    }

    public static BciMarker createNetworkMarkerB(BytecodeEngine bciEngine) {
        return newNetworkMarkerB(bciEngine);
    }

    /**
     * The B through G network markers differ only in the class constructed, so adding another one
     * means a new create/new pair like this plus its import.
     */
    private static BciMarker newNetworkMarkerB(BytecodeEngine bciEngine) {
        return new NetworkMarkerB(bciEngine);
    }

    public static BciMarker createNetworkMarkerC(BytecodeEngine bciEngine) {
        return newNetworkMarkerC(bciEngine);
    }

    private static BciMarker newNetworkMarkerC(BytecodeEngine bciEngine) {
        return new NetworkMarkerC(bciEngine);
    }

    public static BciMarker createNetworkMarkerD(BytecodeEngine bciEngine) {
        return newNetworkMarkerD(bciEngine);
    }

    private static BciMarker newNetworkMarkerD(BytecodeEngine bciEngine) {
        return new NetworkMarkerD(bciEngine);
    }

    public static BciMarker createNetworkMarkerE(BytecodeEngine bciEngine) {
        return newNetworkMarkerE(bciEngine);
    }

    private static BciMarker newNetworkMarkerE(BytecodeEngine bciEngine) {
        return new NetworkMarkerE(bciEngine);
    }

    public static BciMarker createNetworkMarkerF(BytecodeEngine bciEngine) {
        return newNetworkMarkerF(bciEngine);
    }

    private static BciMarker newNetworkMarkerF(BytecodeEngine bciEngine) {
        return new NetworkMarkerF(bciEngine);
    }

    public static BciMarker createNetworkMarkerG(BytecodeEngine bciEngine) {
        return newNetworkMarkerG(bciEngine);
    }

    private static BciMarker newNetworkMarkerG(BytecodeEngine bciEngine) {
        return new NetworkMarkerG(bciEngine);
    }

    public static Sampler createSampler() {
        return newSampler();
    }

    /**
     * Takes no arguments, so every AsmSampler starts from whatever state its constructor sets.
     */
    private static Sampler newSampler() {
        return new AsmSampler();
    }

    // ATTRIBUTE STUFF
    /**
     * Create an attribute handler by name.
     *
     * @param name The attribute handler name.
     * @return A new attribute handler for the name.
     */
    public static AttributeHandler createAttributeHandler(String name) {
        return newAttributeHandler(name);
    }

    /**
     * The name goes unchanged to AsmAttributeHandler, and a new handler is made on each call even
     * for a name seen before, so nothing is shared by name here.
     */
    private static AttributeHandler newAttributeHandler(String name) {
        return new AsmAttributeHandler(name);
    }

    public static ClassHook createClassHook(String className, Class<?> abstractClass) {
        return newClassHook(className, abstractClass);
    }

    /**
     * The class name string and the Class object are passed separately, and the factory does not
     * check that they refer to the same type.
     */
    private static ClassHook newClassHook(String className, Class<?> abstractClass) {
        return new AsmClassHook(className, abstractClass);
    }


}
