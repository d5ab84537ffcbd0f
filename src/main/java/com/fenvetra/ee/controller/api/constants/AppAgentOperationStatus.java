package com.fenvetra.ee.controller.api.constants;

/**
 * State of an operation the controller requested on a node.
 */
public enum AppAgentOperationStatus {
}
