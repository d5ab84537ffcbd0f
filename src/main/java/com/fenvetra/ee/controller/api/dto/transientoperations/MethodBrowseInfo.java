/*
 * Serializable description of one method of a browsed class, filled in through setters and sent
 * inside a MethodBrowseOperationResult. Every modifier is its own boolean and nothing ties them
 * together, so whoever fills an instance sets each flag that applies; flags never set read false.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

/**
 * One method of a browsed class: name, parameters, modifiers, return type and its instrumentation.
 */
public class MethodBrowseInfo implements SingularitySerializable {

    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * Held apart from params: setParams does not update it, and setParamLength does not touch
     * params, so the two agree only if both are set.
     */
    private int paramLength;
    /**
     * Stored and returned as the same array, with no copy in either direction.
     */
    private String[] params;
    private boolean abstractMethod;
    private boolean finalMethod;
    private boolean nativeMethod;
    private boolean staticMethod;
    private boolean synchronizedMethod;
    /**
     * The access flags are independent booleans; this class does not keep at most one of private,
     * protected and public true.
     */
    private boolean privateMethod;
    private boolean protectedMethod;
    private boolean publicMethod;
    private String returnType;
    /**
     * Set apart from interceptorDescription; neither setter changes the other field.
     */
    private boolean instrumented;
    private String interceptorDescription;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getParamLength() {
        return paramLength;
    }

    public void setParamLength(int paramLength) {
        this.paramLength = paramLength;
    }

    public String[] getParams() {
        return params;
    }

    /**
     * Keeps the caller's array, so a later change to it changes this method's parameters too.
     */
    public void setParams(String[] params) {
        this.params = params;
    }

    public void setAbstractMethod(boolean abstractMethod) {
        this.abstractMethod = abstractMethod;
    }

    public void setFinalMethod(boolean finalMethod) {
        this.finalMethod = finalMethod;
    }

    public void setNativeMethod(boolean nativeMethod) {
        this.nativeMethod = nativeMethod;
    }

    public boolean isStaticMethod() {
        return staticMethod;
    }

    public void setStaticMethod(boolean staticMethod) {
        this.staticMethod = staticMethod;
    }

    public boolean isSynchronizedMethod() {
        return synchronizedMethod;
    }

    public void setSynchronizedMethod(boolean synchronizedMethod) {
        this.synchronizedMethod = synchronizedMethod;
    }

    public boolean isPrivateMethod() {
        return privateMethod;
    }

    public void setPrivateMethod(boolean privateMethod) {
        this.privateMethod = privateMethod;
    }

    public void setProtectedMethod(boolean protectedMethod) {
        this.protectedMethod = protectedMethod;
    }

    public boolean isPublicMethod() {
        return publicMethod;
    }

    public void setPublicMethod(boolean publicMethod) {
        this.publicMethod = publicMethod;
    }

    public String getReturnType() {
        return returnType;
    }

    public void setReturnType(String returnType) {
        this.returnType = returnType;
    }

    public boolean isInstrumented() {
        return instrumented;
    }

    public void setInstrumented(boolean instrumented) {
        this.instrumented = instrumented;
    }

    public String getInterceptorDescription() {
        return interceptorDescription;
    }

    public void setInterceptorDescription(String interceptorDescription) {
        this.interceptorDescription = interceptorDescription;
    }
}
