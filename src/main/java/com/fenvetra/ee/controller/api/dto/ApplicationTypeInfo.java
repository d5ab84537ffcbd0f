/*
 * Serializable type with no fields besides its fixed serialVersionUID.
 */
package com.fenvetra.ee.controller.api.dto;

/**
 * Kind of an application.
 */
public class ApplicationTypeInfo implements SingularitySerializable {

    private static final long serialVersionUID = 1L;
}
