package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/**
 * Hooks a class onto an abstract class.
 */
public interface ClassHook
{
}
