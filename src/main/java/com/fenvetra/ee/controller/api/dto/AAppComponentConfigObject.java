/*
 * Adds the owning component's id to a named configuration object. It also has a copy step that
 * moves just the name and that id onto another instance.
 */
package com.fenvetra.ee.controller.api.dto;

/**
 * A configuration object that belongs to an application component.
 */
public abstract class AAppComponentConfigObject extends AConfigObject {

    @SkipField
    private static final long serialVersionUID = 1L;

    private long applicationComponentId;

    public long getApplicationComponentId() {
        return applicationComponentId;
    }

    public void setApplicationComponentId(long applicationComponentId) {
        this.applicationComponentId = applicationComponentId;
    }

    /**
     * Copies the name and the component into {@code dest}.
     */
    public void deepCopy(AAppComponentConfigObject dest) {
        // Only these two fields move; anything else dest holds, including subclass fields, keeps
        // its earlier value.
        dest.setName(getName());
        dest.setApplicationComponentId(getApplicationComponentId());
    }
}
