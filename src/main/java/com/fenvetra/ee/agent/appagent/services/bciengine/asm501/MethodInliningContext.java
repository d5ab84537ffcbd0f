/*
 * Carries two values to the inline templates while a method is woven: the set of targets matching
 * the class and the single target that selected this method. Both are fixed at construction and
 * returned as given.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciTarget;

import java.util.Set;

/**
 * The targets that apply to the class being woven and the one that chose the current method.
 */
public class MethodInliningContext
{
    private final Set<BciTarget> transformRules;
    private final BciTarget targetInfo;

    public MethodInliningContext(Set<BciTarget> transformRules, BciTarget targetInfo)
    {
        this.transformRules = transformRules;
        this.targetInfo = targetInfo;
    }

    public Set<BciTarget> getTransformRules()
    {
        return transformRules;
    }

    public BciTarget getTargetInfo()
    {
        return targetInfo;
    }
}
