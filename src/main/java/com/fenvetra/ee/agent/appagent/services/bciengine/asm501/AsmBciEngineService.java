package com.fenvetra.ee.agent.appagent.services.bciengine.asm501;

import com.fenvetra.ee.agent.appagent.services.bciengine.BciEngineService;

/**
 * The ASM engine service.
 */
public class AsmBciEngineService implements BciEngineService
{
}
