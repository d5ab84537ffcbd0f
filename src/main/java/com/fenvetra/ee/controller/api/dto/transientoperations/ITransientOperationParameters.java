package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

/**
 * The parameters of a one-off operation the controller requests.
 */
public interface ITransientOperationParameters extends SingularitySerializable {
}
