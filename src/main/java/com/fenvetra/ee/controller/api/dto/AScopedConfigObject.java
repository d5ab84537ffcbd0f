/*
 * Named configuration object that acts as a scope; it adds no state of its own.
 */
package com.fenvetra.ee.controller.api.dto;

/**
 * A named configuration object that is a scope for other configuration.
 */
public abstract class AScopedConfigObject extends AConfigObject {

    @SkipField
    private static final long serialVersionUID = 1L;
}
