package com.fenvetra.ee.agent.appagent.services.bciengine;

/**
 * The engine that the inline templates and markers inject their bytecode through.
 */
public interface BytecodeEngine
{
}
