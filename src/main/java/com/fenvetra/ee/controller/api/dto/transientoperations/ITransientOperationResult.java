package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

/**
 * The result of a one-off operation the controller requested.
 */
public interface ITransientOperationResult extends SingularitySerializable {
}
