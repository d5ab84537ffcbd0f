/*
 * Serializable type whose only member is its fixed serialVersionUID.
 */
package com.fenvetra.ee.controller.api.dto;

/**
 * How an application is shown.
 */
public class VisualizationConfig implements SingularitySerializable {

    private static final long serialVersionUID = 1L;
}
