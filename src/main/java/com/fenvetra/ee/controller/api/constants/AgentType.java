package com.fenvetra.ee.controller.api.constants;

/**
 * Kind of agent a configuration is meant for.
 */
public enum AgentType {
}
