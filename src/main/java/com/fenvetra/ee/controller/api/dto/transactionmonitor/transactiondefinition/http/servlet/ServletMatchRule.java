/*
 * Rule subtype that inherits only the priority field and adds no state, while declaring its own
 * fixed serialVersionUID.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.servlet;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.IMatchPointRule;

/**
 * Rule that detects servlet business transaction entry points.
 */
public class ServletMatchRule extends IMatchPointRule {

    private static final long serialVersionUID = 1L;
}
