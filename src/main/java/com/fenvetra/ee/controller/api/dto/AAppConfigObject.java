/*
 * Adds the owning application's id to a named configuration object; as a primitive long it reads 0
 * until setApplicationId runs.
 */
package com.fenvetra.ee.controller.api.dto;

/**
 * A configuration object that belongs to an application.
 */
public abstract class AAppConfigObject extends AConfigObject {

    @SkipField
    private static final long serialVersionUID = 1L;

    private long applicationId;

    public long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }
}
