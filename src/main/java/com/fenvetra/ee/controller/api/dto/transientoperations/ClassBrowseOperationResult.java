/*
 * Transient operation result that carries the browsed classes as an array.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

/**
 * The loaded classes a class browse found.
 */
public class ClassBrowseOperationResult implements ITransientOperationResult {

    private static final long serialVersionUID = 1L;

    private ClassBrowseInfo[] classesInfo;

    public ClassBrowseInfo[] getClassesInfo() {
        return classesInfo;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show through.
     */
    public void setClassesInfo(ClassBrowseInfo[] classesInfo) {
        this.classesInfo = classesInfo;
    }
}
