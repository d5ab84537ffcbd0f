/*
 * Keeps the thread pool manager it is created for as its only state and declares no methods beyond
 * the ThreadPoolProvider type.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501;

import com.fenvetra.ee.agent.appagent.services.bciengine.ThreadPoolManager;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ThreadPoolProvider;

/**
 * The ASM engine's thread pool provider.
 */
public class AsmThreadPoolProvider implements ThreadPoolProvider
{
    private final ThreadPoolManager manager;

    public AsmThreadPoolProvider(ThreadPoolManager manager)
    {
        this.manager = manager;
    }
}
