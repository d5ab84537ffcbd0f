package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

/**
 * Marks the objects exchanged with the controller.
 */
public interface SingularitySerializable extends Serializable {
}
