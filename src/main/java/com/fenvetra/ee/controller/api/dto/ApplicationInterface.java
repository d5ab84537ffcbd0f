package com.fenvetra.ee.controller.api.dto;

/**
 * Marks an application description.
 */
public interface ApplicationInterface {
}
