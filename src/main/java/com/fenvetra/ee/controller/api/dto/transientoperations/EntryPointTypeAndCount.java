/*
 * Serializable DTO for a count of transactions per entry point type; it declares only its serial
 * version.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

/**
 * How many business transactions one entry point type has.
 */
public class EntryPointTypeAndCount implements SingularitySerializable {

    private static final long serialVersionUID = 1L;
}
