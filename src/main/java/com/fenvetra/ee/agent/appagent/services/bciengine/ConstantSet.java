package com.fenvetra.ee.agent.appagent.services.bciengine;

/**
 * a set of named int constants, see {@link ConstantNameResolver}
 */
public interface ConstantSet
{
}
