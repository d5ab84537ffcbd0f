/*
 * Carries one int priority, which is 0 until setPriority runs; the class has no other state and no
 * ordering logic of its own.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

/**
 * A rule that detects a business transaction entry point; rules of higher priority are tried first.
 */
public class IMatchPointRule implements SingularitySerializable {

    private static final long serialVersionUID = 1L;

    private int priority;

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
