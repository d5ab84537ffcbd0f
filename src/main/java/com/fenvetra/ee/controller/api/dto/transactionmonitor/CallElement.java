package com.fenvetra.ee.controller.api.dto.transactionmonitor;

/**
 * The call-graph element an exit call was made from.
 */
public class CallElement {
}
