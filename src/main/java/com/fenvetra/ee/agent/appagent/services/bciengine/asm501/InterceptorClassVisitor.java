/*
 * Sits in an ASM visitor chain and wraps the method visitor in one AdviceAdapter per interceptor
 * id for each method whose name plus descriptor is a key in the map. Each adapter stores the boxed
 * arguments in a new local and calls the bridge's methodStart. On every normal return it calls
 * methodEnd with the boxed return value. A catch-all handler added at visitMaxs reports an
 * escaping exception through methodEnd and rethrows it. visit must run before the methods are
 * visited, so that the dotted class name is already set.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.AdviceAdapter;

import java.util.Collection;
import java.util.Map;

/**
 * Weaves calls of the interceptor bridge into the methods named in the map: on entry, on each normal
 * exit and on an exception leaving the method. The calls of a method's interceptors nest in their order:
 * the first enters first and exits last.
 */
public class InterceptorClassVisitor extends ClassVisitor {

    static final String BRIDGE = "com/fenvetra/ee/agent/appagent/entrypoint/bciengine/BaseMethodInterceptorDelegatorBoot";
    /**
     * methodStart takes the id, target, class name, method name and argument array; methodEnd
     * takes the same five, then the thrown Throwable and then the boxed return value.
     */
    static final String START_DESC = "(ILjava/lang/Object;Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;)V";
    static final String END_DESC = "(ILjava/lang/Object;Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;Ljava/lang/Throwable;Ljava/lang/Object;)V";

    private final Map<String, ? extends Collection<Integer>> interceptorIds;
    /**
     * Dotted form of the class being visited, set in visit and pushed as a constant into every
     * bridge call.
     */
    private String className;

    /**
     * @param interceptorIds interceptor ids by method name + descriptor
     */
    public InterceptorClassVisitor(ClassVisitor cv, Map<String, ? extends Collection<Integer>> interceptorIds) {
        super(Opcodes.ASM9, cv);
        this.interceptorIds = interceptorIds;
    }

    @Override
    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
        className = name.replace('/', '.');
        super.visit(version, access, name, signature, superName, interfaces);
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
        MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
        // Keys join name and descriptor with nothing between, e.g. "run()V"; a method absent from
        // the map passes through untouched.
        Collection<Integer> ids = interceptorIds.get(name + desc);
        // Abstract and native methods have no code to weave and static initialisers are excluded;
        // a null visitor means the next visitor in the chain dropped the method.
        if (ids == null || mv == null || (access & (Opcodes.ACC_ABSTRACT | Opcodes.ACC_NATIVE)) != 0 || "<clinit>".equals(name)) {
            return mv;
        }
        for (Integer id : ids) {
            // Each id adds one more wrapper around the previous visitor, so a method with ids [3,
            // 7] gets two adapters and two sets of bridge calls.
            mv = new InterceptorMethodAdapter(mv, access, name, desc, id.intValue());
        }
        return mv;
    }

    private class InterceptorMethodAdapter extends AdviceAdapter {
        private final int interceptorId;
        /**
         * Marks the first instruction after the methodStart call, so an exception thrown by
         * methodStart itself is outside the catch-all range.
         */
        private final Label tryStart = new Label();
        private int argsLocal;

        InterceptorMethodAdapter(MethodVisitor mv, int access, String name, String desc, int interceptorId) {
            super(Opcodes.ASM9, mv, access, name, desc);
            this.interceptorId = interceptorId;
        }

        @Override
        protected void onMethodEnter() {
            loadArgArray();
            // The argument array is built once on entry and kept in a fresh local, so every exit
            // call passes the same array even if the body later reassigns a parameter.
            argsLocal = newLocal(Type.getType(Object[].class));
            storeLocal(argsLocal);
            pushCallHead();
            mv.visitMethodInsn(INVOKESTATIC, BRIDGE, "methodStart", START_DESC, false);
            mv.visitLabel(tryStart);
        }

        @Override
        protected void onMethodExit(int opcode) {
            // A throw is left alone here because the handler installed in visitMaxs catches it;
            // reporting it here as well would end the call twice.
            if (opcode == ATHROW) {
                return; // reported by the handler around the body
            }
            Type returnType = getReturnType();
            if (opcode == RETURN) {
                // A void method reports null as its return value.
                mv.visitInsn(ACONST_NULL);
            } else {
                // The return value is duplicated so the original stays on the stack to be
                // returned; long and double take two slots and need DUP2, e.g. a long is copied
                // with DUP2 and then boxed to Long.
                mv.visitInsn(returnType.getSize() == 2 ? DUP2 : DUP);
                box(returnType);
            }
            // The boxed value is parked in a local because it must be pushed after the call head
            // and the null throwable, matching the methodEnd argument order.
            int returnLocal = newLocal(Type.getType(Object.class));
            storeLocal(returnLocal);
            pushCallHead();
            mv.visitInsn(ACONST_NULL);
            loadLocal(returnLocal);
            mv.visitMethodInsn(INVOKESTATIC, BRIDGE, "methodEnd", END_DESC, false);
        }

        @Override
        public void visitMaxs(int maxStack, int maxLocals) {
            // The handler is appended after the whole body; its range runs from tryStart to the
            // handler label itself, so it covers all the original code after entry.
            Label handler = new Label();
            mv.visitTryCatchBlock(tryStart, handler, handler, "java/lang/Throwable");
            mv.visitLabel(handler);
            // One copy of the exception stays on the stack for the final rethrow while the other
            // is stored and passed to methodEnd.
            mv.visitInsn(DUP);
            int thrownLocal = newLocal(Type.getType(Throwable.class));
            storeLocal(thrownLocal);
            pushCallHead();
            loadLocal(thrownLocal);
            mv.visitInsn(ACONST_NULL);
            mv.visitMethodInsn(INVOKESTATIC, BRIDGE, "methodEnd", END_DESC, false);
            mv.visitInsn(ATHROW);
            // super.visitMaxs comes after the handler so the code and locals it added belong to
            // the method before its sizes are recorded.
            super.visitMaxs(maxStack, maxLocals);
        }

        /** pushes id, target, class name, method name and the arguments */
        private void pushCallHead() {
            push(interceptorId);
            // A static method has no this, so null is pushed as the target.
            if ((getAccess() & ACC_STATIC) != 0) {
                mv.visitInsn(ACONST_NULL);
            } else {
                loadThis();
            }
            push(className);
            push(getName());
            loadLocal(argsLocal);
        }
    }
}
