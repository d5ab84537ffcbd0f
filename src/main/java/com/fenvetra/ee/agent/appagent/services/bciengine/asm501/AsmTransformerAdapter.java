/*
 * Bundles the instrumentation handle, the class file transformer, the log store and the engine
 * configuration that the ASM engine's adapter is built with. All four are final and set once in
 * the constructor. The class declares no methods, so these references are only held.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501;

import com.fenvetra.ee.agent.appagent.services.bciengine.TransformerAdapter;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciConfig;
import com.fenvetra.ee.agent.util.LogStore;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;

/**
 * The ASM engine's transformer adapter.
 */
public class AsmTransformerAdapter implements TransformerAdapter
{
    private final Instrumentation instrumentation;
    private final ClassFileTransformer transformer;
    private final LogStore logger;
    private final BciConfig config;

    public AsmTransformerAdapter(Instrumentation instrumentation, ClassFileTransformer transformer, LogStore logger,
        BciConfig config)
    {
        this.instrumentation = instrumentation;
        this.transformer = transformer;
        this.logger = logger;
        this.config = config;
    }
}
