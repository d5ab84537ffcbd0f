/*
 * Serializable match rule type for web service entry points; it adds nothing to IMatchPointRule
 * except its serial version.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.webservices;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.IMatchPointRule;

/**
 * Rule that detects web service business transaction entry points.
 */
public class WebServiceMatchRule extends IMatchPointRule {

    private static final long serialVersionUID = 1L;
}
