package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline.template.InlineTemplate;

/**
 * The engine that the inline templates and markers inject their bytecode through.
 */
public interface BytecodeEngine
{
    /**
     * @return the settings that can turn the inline templates off
     */
    InlineTemplate.TransformSettings getTransformSettings();

    /**
     * @return the policy that decides which methods an inline template is inlined into
     */
    InlineTemplate.TransformationPolicy getTransformationPolicy();

    /**
     * @return the source of the runtime index that the inlined code passes on
     */
    InlineTemplate.RuntimeIndexProvider getRuntimeIndexProvider();
}
