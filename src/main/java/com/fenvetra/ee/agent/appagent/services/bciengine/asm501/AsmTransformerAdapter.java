package com.fenvetra.ee.agent.appagent.services.bciengine.asm501;

import com.fenvetra.ee.agent.appagent.services.bciengine.TransformerAdapter;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciConfig;
import com.fenvetra.ee.agent.util.AgentLogger2;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;

/**
 * The ASM engine's transformer adapter.
 */
public class AsmTransformerAdapter implements TransformerAdapter
{
    private final Instrumentation instrumentation;
    private final ClassFileTransformer transformer;
    private final AgentLogger2 logger;
    private final BciConfig config;

    public AsmTransformerAdapter(Instrumentation instrumentation, ClassFileTransformer transformer, AgentLogger2 logger,
        BciConfig config)
    {
        this.instrumentation = instrumentation;
        this.transformer = transformer;
        this.logger = logger;
        this.config = config;
    }
}
