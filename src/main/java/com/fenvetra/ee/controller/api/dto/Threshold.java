/*
 * Warning and critical limits are fixed at construction, because the fields are private and have
 * no setters. The constructor stores both as given without comparing them, so new Threshold(500,
 * 1000) reads back 500 and 1000.
 */
package com.fenvetra.ee.controller.api.dto;

/**
 * A warning and a critical limit.
 */
public class Threshold implements SingularitySerializable {

    private static final long serialVersionUID = 1L;

    private int warning;
    private int critical;

    public Threshold(int warning, int critical) {
        this.warning = warning;
        this.critical = critical;
    }

    public int getWarning() {
        return warning;
    }

    public int getCritical() {
        return critical;
    }
}
