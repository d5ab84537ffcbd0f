/*
 * Carries a service's string properties and, optionally, rule definitions grouped by interceptor
 * name; BciRuleEngine.applyRuleConfig turns those definitions into weaving targets.
 */
package com.fenvetra.ee.agent.appagent.kernel.spi.data;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJOMethodDefinition;

import java.util.List;
import java.util.Map;

/**
 * The configuration the controller gives a service.
 */
public interface ServiceConfiguration
{
    Map<String, String> getProperties();

    /**
     * @return the method definitions of the rules by the name of their interceptor, or null
     */
    Map<String, List<POJOMethodDefinition>> getRuleConfig();
}
