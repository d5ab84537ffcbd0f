/*
 * Overrides copy with a covariant return type so callers can skip the cast; deepCopy makes the
 * same call under another name.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.APersistentObject;

/**
 * Which data a method invocation yields to a gatherer.
 */
public class MethodInvocationDataGathererConfig extends APersistentObject {

    private static final long serialVersionUID = 1L;

    @Override
    public MethodInvocationDataGathererConfig copy() {
        return (MethodInvocationDataGathererConfig) super.copy();
    }

    public MethodInvocationDataGathererConfig deepCopy() {
        return copy();
    }
}
