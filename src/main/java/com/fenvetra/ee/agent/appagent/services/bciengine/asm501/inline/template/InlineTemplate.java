/*
 * Base for markers whose template class code is inlined into woven methods. The constructor takes
 * the template class name and reads the engine's transform settings, transformation policy and
 * runtime index provider once, and the template keeps those objects for its lifetime. Subclasses
 * must give hook arguments their constants through resolveTemplateArgument and add the leading
 * instructions through addInstructions. prepareMethod runs once per method before its code is
 * visited and does nothing unless overridden.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline.template;

import com.fenvetra.ee.agent.appagent.services.bciengine.BciMarker;
import com.fenvetra.ee.agent.appagent.services.bciengine.BytecodeEngine;
import com.fenvetra.ee.agent.appagent.services.bciengine.InstrumentedClassInfo;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.MethodInliningContext;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline.InlineInstruction;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.BciTarget;
import com.fenvetra.ee.agent.util.LogStore;
import org.objectweb.asm.Type;

import java.util.List;
import java.util.Set;

/**
 * A marker whose code is inlined into woven methods: the {@link TemplateHook} methods of the template class,
 * with their arguments filled in by {@link #resolveTemplateArgument} and preceded by {@link #addInstructions}.
 */
public abstract class InlineTemplate implements BciMarker
{
    /**
     * The settings that can turn the inline templates off.
     */
    public interface TransformSettings
    {
        /**
         * Implementations report whether inline templates are off; the base class only stores
         * these settings for subclasses to consult.
         */
        boolean isDisabled();
    }

    /**
     * Decides which methods an inline template is inlined into.
     */
    public interface TransformationPolicy
    {
        /**
         * @param className the dotted class name
         */
        boolean shouldTransformationOccur(ClassLoader loaderInfo, int classAttributes, Set<BciTarget> transformRules,
            BciTarget targetInfo, String className, String methodName, String methodDescriptor);
    }

    /**
     * The source of the runtime index that the inlined code passes on.
     */
    public interface RuntimeIndexProvider
    {
        /**
         * The base class only stores this provider; the int it returns is the index that the
         * inlined code passes on.
         */
        int getRuntimeIndex();
    }

    /** the class holding the template's hook methods */
    protected final String templateClass;
    protected final TransformSettings transformSettings;
    /**
     * The policy receives the class loader, the class access flags, both targets from a
     * MethodInliningContext, the dotted class name and the method's name and descriptor.
     */
    protected final TransformationPolicy transformationPolicy;
    protected final RuntimeIndexProvider runtimeIndexProvider;

    protected InlineTemplate(String templateClass, BytecodeEngine bytecodeEngine)
    {
        this.templateClass = templateClass;
        // The three engine objects are fetched only here, so a template keeps whatever the
        // engine's getters returned at construction time.
        this.transformSettings = bytecodeEngine.getTransformSettings();
        this.transformationPolicy = bytecodeEngine.getTransformationPolicy();
        this.runtimeIndexProvider = bytecodeEngine.getRuntimeIndexProvider();
    }

    /**
     * Called for each method of the class being woven, before its code is visited.
     */
    public void prepareMethod(String classInternalName, String methodName, String methodDescriptor, int methodAccess,
        MethodInliningContext inliningContext, InstrumentedClassInfo classInfo, LogStore logger)
    {
    }

    /**
     * @param argumentInTemplateIndex the index of the argument of the hook method
     * @param fieldName the name the argument is given by, or null
     * @return the constant value of the argument, or null when the template does not give it
     */
    public abstract Object resolveTemplateArgument(int argumentInTemplateIndex, String fieldName,
        TemplateMethod.MethodType templateMethodType, Type parameterType);

    /**
     * Adds the instructions that precede the inlined code.
     */
    protected abstract void addInstructions(List<InlineInstruction> list);
}
