/*
 * Transient operation result that carries the methods of one browsed class as an array.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

/**
 * The methods of a browsed class.
 */
public class MethodBrowseOperationResult implements ITransientOperationResult {

    private static final long serialVersionUID = 1L;

    private MethodBrowseInfo[] methodsInfo;

    public MethodBrowseInfo[] getMethodsInfo() {
        return methodsInfo;
    }

    /**
     * Keeps the caller's array itself; it is not copied.
     */
    public void setMethodsInfo(MethodBrowseInfo[] methodsInfo) {
        this.methodsInfo = methodsInfo;
    }
}
