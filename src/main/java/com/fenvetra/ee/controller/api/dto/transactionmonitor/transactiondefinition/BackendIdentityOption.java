/*
 * Serializable type with no fields beyond its fixed serialVersionUID; instances differ only by
 * identity.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

/**
 * An option that takes part in naming a backend.
 */
public class BackendIdentityOption implements SingularitySerializable {

    private static final long serialVersionUID = 1L;
}
