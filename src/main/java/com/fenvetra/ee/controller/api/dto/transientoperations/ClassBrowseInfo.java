/*
 * Immutable, serializable record of one class from a class browse, set once in the constructor:
 * the class name, whether it is instrumented, and an instrumentation state flag.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

/**
 * One loaded class a class browse found, whether it is instrumented, and the agent's instrumentation state.
 */
public class ClassBrowseInfo implements SingularitySerializable {

    private static final long serialVersionUID = 1L;

    private String className;
    private boolean instrumented;
    private boolean instrumentationState;

    /**
     * Values are stored as given; a null class name is kept and returned as null.
     */
    public ClassBrowseInfo(String className, boolean instrumented, boolean instrumentationState) {
        this.className = className;
        this.instrumented = instrumented;
        this.instrumentationState = instrumentationState;
    }

    public String getClassName() {
        return className;
    }

    public boolean isInstrumented() {
        return instrumented;
    }
}
