/*
 * Decides, one method at a time, whether the hotspot entry and exit hooks of
 * HotspotInlineTransformerTemplate are inlined, and supplies the values those hooks receive.
 * prepareMethod must run first for each method: it clears transformed, consults the transformation
 * policy and, on acceptance, stores the runtime index and the method's hotspot index.
 * resolveTemplateArgument and addInstructions then read those stored values. The values are
 * overwritten for every method, so they hold only for the most recently prepared one.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.hotspot;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import com.fenvetra.ee.agent.appagent.boot.hotspot.HotspotDirectory;
import com.fenvetra.ee.agent.appagent.services.bciengine.BytecodeEngine;
import com.fenvetra.ee.agent.appagent.services.bciengine.InstrumentedClassInfo;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline.InlineInstruction;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline.template.InlineTemplate;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline.template.TemplateMethod;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.MethodInliningContext;
import com.fenvetra.ee.agent.util.LogStore;
import com.fenvetra.ee.agent.util.AgentFlags;

import java.util.List;

public class HotspotCallSiteTemplate extends InlineTemplate {
    /**
     * Binary class name handed to the superclass constructor to identify the class holding the
     * hook methods.
     */
    private static final String templateClassName = HotspotInlineTransformerTemplate.class.getName();
    /**
     * JVM internal form of Integer, with dots turned into slashes, giving "java/lang/Integer" as
     * the owner for the static call emitted in addInstructions.
     */
    private static final String integerClassInternalName = Integer.class.getName().replace('.', '/');
    /**Descriptor of a static method taking an int and returning an Integer.*/
    private static final String integerMethodDescriptor = Type.getMethodDescriptor(
            Type.getType(Integer.class),
            new Type[]{Type.INT_TYPE});
    /**
     * Hotspot index from HotspotDirectory; it is set only when the policy accepts the method, so
     * otherwise it keeps the previous method's value.
     */
    private int methodIndex;
    /**
     * Index from runtimeIndexProvider, set on the same accepted path as methodIndex.
     */
    private int runtimeIndex;
    /**Set when the current method qualifies for the transformation.*/
    private boolean transformed;

    public HotspotCallSiteTemplate(BytecodeEngine aBytecodeInjectionEngine) {
        super(templateClassName, aBytecodeInjectionEngine);
    }

    @Override
    public void prepareMethod(
            String classInternalName, String methodName, String methodDescriptor, int methodAccess,
            MethodInliningContext aInliningContext,
            InstrumentedClassInfo classInfo,
            LogStore aLogger) {
        boolean flowFlag = AgentFlags.flowFlag;
        // Cleared before any check so that a rejected method never inherits true from the method
        // prepared before it.
        transformed = false;

        super.prepareMethod(classInternalName, methodName, methodDescriptor, methodAccess, aInliningContext, classInfo, aLogger);
        // The dotted name is what the log, the policy and HotspotDirectory are given.
        String dottedClassName = classInternalName.replace('/', '.');
        // On the disabled path the method is logged and normally returns before the policy is
        // asked, so transformed stays false.
        if (transformSettings.isDisabled()) {
            aLogger.log(obfuscatedStrings[5] + dottedClassName + "" + methodName + obfuscatedStrings[6]);
            if (!flowFlag) {
                return;
            }
            AgentFlags.flowToggle = !AgentFlags.flowToggle;
        }
        // The policy decides from the class loader, the class attributes, the transform rules, the
        // target info and the method's name and descriptor.
        if (transformationPolicy.shouldTransformationOccur(
                classInfo.getLoaderInfo(),
                classInfo.getClassAttributes(),
                aInliningContext.getTransformRules(),
                aInliningContext.getTargetInfo(),
                dottedClassName, methodName, methodDescriptor)) {
            runtimeIndex = runtimeIndexProvider.getRuntimeIndex();
            methodIndex = HotspotDirectory.getHotspotMethodIndex(dottedClassName, methodName);
            transformed = true;
            if (!flowFlag) {
                return;
            }
        }
        // Reached when the policy declines, so the method is logged as not transformed.
        aLogger.log(obfuscatedStrings[4] + dottedClassName + "" + methodName + obfuscatedStrings[3]);
    }

    /**
     * Supplies the value for a template argument: the method index or the runtime index.*/
    @Override
    public Object resolveTemplateArgument(int aArgumentInTemplateIndex, String fieldName, TemplateMethod.MethodType aTemplateMethodType, Type aParameterType) {
        Object value = null;
        // The entry hook takes (aId, btId). Argument 0 receives methodIndex and argument 1
        // receives runtimeIndex, each only when no field name is given or the name matches the
        // expected table entry.
        if (aTemplateMethodType == TemplateMethod.MethodType.methodEntry) {
            switch (aArgumentInTemplateIndex) {
                case 0: {
                    if (fieldName == null || fieldName.equals(obfuscatedStrings[1])) {
                        value = methodIndex;
                    }
                    break;
                }
                case 1: {
                    if (fieldName == null || fieldName.equals(obfuscatedStrings[2])) {
                        value = runtimeIndex;
                    }
                    break;
                }
            }
        }
        else {
            // Each exit hook takes a single int, which receives the runtime index.
            if (aArgumentInTemplateIndex == 0) {
                value = runtimeIndex;
            }
        }
        // Null means the argument was not matched.
        return value;
    }

    /**Pushes the method index and boxes it through a static call on {@link Integer}.*/
    @Override
    protected void addInstructions(List<InlineInstruction> aList) {
        // The int constant is left on the operand stack, and the static call with descriptor
        // (I)Ljava/lang/Integer; consumes it and leaves an Integer in its place.
        aList.add(InlineInstruction.constant(Integer.valueOf(methodIndex)));
        aList.add(InlineInstruction.methodInsn(
                Opcodes.INVOKESTATIC,
                integerClassInternalName,
                obfuscatedStrings[0],
                integerMethodDescriptor));
    }

    /**
     * Reports only the outcome of the latest prepareMethod call.
     */
    public boolean isTransformed() {
        return transformed;
    }

    private static final String[] obfuscatedStrings;

    // Decode the XOR-encoded string table.
    static {
        String[] encoded = {"", "", "", "", "", "", ""};
        // The key repeats every five characters, so character k is XORed with key[k % 5]; for
        // example, character 7 uses key[2].
        int[] key = {126, 12, 69, 65, 76};
        obfuscatedStrings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int k = 0; k < chars.length; k++) {
                chars[k] = (char) (chars[k] ^ key[k % 5]);
            }
            obfuscatedStrings[n] = new String(chars).intern();
        }
    }
}
