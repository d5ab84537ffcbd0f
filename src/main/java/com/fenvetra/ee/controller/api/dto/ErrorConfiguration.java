/*
 * Serializable type that holds nothing but its fixed serialVersionUID.
 */
package com.fenvetra.ee.controller.api.dto;

/**
 * Error detection configuration of an agent.
 */
public class ErrorConfiguration implements SingularitySerializable {

    private static final long serialVersionUID = 1L;
}
