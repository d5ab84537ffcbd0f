/*
 * Adds nothing to BackendIdentityOption; @SkipField marks the whole class.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.SkipField;

@SkipField
public class ObjectDataFilter
		extends BackendIdentityOption
{
}
