package com.fenvetra.ee.agent.appagent.services.bciengine.asm501;

import com.fenvetra.ee.agent.appagent.services.bciengine.Sampler;

/**
 * The ASM engine's sampler.
 */
public class AsmSampler implements Sampler
{
}
