/*
 * Turns a reflected method, a reflected constructor, or a class-file name and descriptor into one
 * shape, so method rules compare the same strings whatever the source. Return, argument and
 * annotation types all pass through NameConverter.normalizeName, while the descriptor is kept
 * exactly as given for getType and toString. Each instance is fixed once built, and the getters
 * return the stored arrays themselves.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import org.objectweb.asm.Type;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * a method or constructor as the method rules see it: its name, its descriptor,
 * and its return, argument and annotation types in the form
 * {@link NameConverter#normalizeName(String)} gives
 */
public class MethodInfo
{
    private final String name;
    private final String type;
    private final String returnType;
    private final String[] argumentTypes;
    private final AnnotationInfo[] annotations;

    public MethodInfo(Method method)
    {
        // ASM builds the descriptor from the reflected types, in the form a class file stores: a
        // method taking an int and a String and returning boolean gives (ILjava/lang/String;)Z.
        this(method.getName(), Type.getMethodDescriptor(method), method.getReturnType(),
                method.getParameterTypes(), method.getAnnotations());
    }

    public MethodInfo(Constructor<?> constructor)
    {
        // A constructor gets the class-file name <init> and a void return, so a rule written for
        // constructors sees the same values whether the constructor was reflected or read from
        // bytes.
        this("<init>", Type.getConstructorDescriptor(constructor), void.class,
                constructor.getParameterTypes(), constructor.getAnnotations());
    }

    /**
     * a method as its class file declares it
     *
     * @param descriptor the method descriptor
     * @param annotationTypeNames the class names of its annotations
     */
    public MethodInfo(String name, String descriptor, String[] annotationTypeNames)
    {
        this.name = name;
        this.type = descriptor;
        // ASM gives Java source names, so before normalizing, descriptor (I[Ljava/lang/String;)Z
        // yields return type boolean and argument types int and java.lang.String[].
        this.returnType = NameConverter.normalizeName(Type.getReturnType(descriptor).getClassName());
        Type[] arguments = Type.getArgumentTypes(descriptor);
        this.argumentTypes = new String[arguments.length];
        for (int i = 0; i < arguments.length; i++)
        {
            this.argumentTypes[i] = NameConverter.normalizeName(arguments[i].getClassName());
        }
        // An empty annotation name array gives an empty annotations array, never null.
        this.annotations = new AnnotationInfo[annotationTypeNames.length];
        for (int i = 0; i < annotationTypeNames.length; i++)
        {
            this.annotations[i] = new AnnotationInfo(NameConverter.normalizeName(annotationTypeNames[i]));
        }
    }

    private MethodInfo(String name, String type, Class<?> returnType, Class<?>[] argumentTypes,
                       Annotation[] annotations)
    {
        this.name = name;
        this.type = type;
        // getTypeName rather than getName keeps arrays as int[] instead of [I, which matches what
        // ASM's getClassName gives on the class-file path.
        this.returnType = NameConverter.normalizeName(returnType.getTypeName());
        this.argumentTypes = new String[argumentTypes.length];
        for (int i = 0; i < argumentTypes.length; i++)
        {
            this.argumentTypes[i] = NameConverter.normalizeName(argumentTypes[i].getTypeName());
        }
        this.annotations = new AnnotationInfo[annotations.length];
        for (int i = 0; i < annotations.length; i++)
        {
            this.annotations[i] = new AnnotationInfo(
                    NameConverter.normalizeName(annotations[i].annotationType().getName()));
        }
    }

    public String getName()
    {
        return name;
    }

    /**
     * @return the method descriptor
     */
    public String getType()
    {
        return type;
    }

    public String getReturnType()
    {
        return returnType;
    }

    public String[] getArgumentTypes()
    {
        return argumentTypes;
    }

    public AnnotationInfo[] getAnnotations()
    {
        return annotations;
    }

    public String toString()
    {
        // The name followed by the descriptor, for example run()V.
        return name + type;
    }
}
