/*
 * Gives every configuration object a mutable name, which is null until setName runs;
 * serialVersionUID is marked SkipField so it stays out of the controller message.
 */
package com.fenvetra.ee.controller.api.dto;

/**
 * A persistent configuration object with a name.
 */
public abstract class AConfigObject extends APersistentObject {

    @SkipField
    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
