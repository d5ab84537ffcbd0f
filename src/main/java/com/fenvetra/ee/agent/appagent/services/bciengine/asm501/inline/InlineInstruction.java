/*
 * Wraps a single ASM instruction node that an inline template adds; the private constructor means
 * instances come only from the two factories. constant makes an LDC of the given value. methodInsn
 * makes a call with the given opcode whose owner is always a class, never an interface.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline;

import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;

/**
 * One instruction that an inline template adds to the woven method.
 */
public final class InlineInstruction
{
    private final AbstractInsnNode instruction;

    private InlineInstruction(AbstractInsnNode instruction)
    {
        this.instruction = instruction;
    }

    /**
     * @return the instruction that pushes the constant
     */
    public static InlineInstruction constant(Object value)
    {
        return new InlineInstruction(new LdcInsnNode(value));
    }

    /**
     * @return the instruction that calls a method of a class, not of an interface
     */
    public static InlineInstruction methodInsn(int opcode, String owner, String name, String descriptor)
    {
        return new InlineInstruction(new MethodInsnNode(opcode, owner, name, descriptor, false));
    }
}
