/*
 * Checks that a discovery config built from a match point config orders its custom definitions by
 * descending priority. It also checks that building the same config through
 * addTransactionMatchPointConfig and toDTO gives an equal object with an equal hash code.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CustomMatchPointDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.IMatchPointRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionMatchPointConfig;
import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;

class TransientBTDiscoveryConfigTest {

    /**
     * Only the priority is set on the rule, so the ordering checked below can depend on nothing
     * else.
     */
    private static CustomMatchPointDefinition definition(String name, int priority) {
        IMatchPointRule rule = new IMatchPointRule();
        rule.setPriority(priority);
        return new CustomMatchPointDefinition(name, rule);
    }

    @Test
    void configMapSortsDefinitionsByPriority() {
        CustomMatchPointDefinition low = definition("low", 1);
        CustomMatchPointDefinition high = definition("high", 7);
        TransactionMatchPointConfig config = new TransactionMatchPointConfig();
        config.setCustomDefinitions(Arrays.asList(low, high));

        TransientBTDiscoveryConfig discovery = new TransientBTDiscoveryConfig(new TransactionMatchPointConfig[]{config});
        // The map must accept the null key, and the config set up above is expected under it.
        TransactionMatchPointConfig mapped = discovery.getConfigMap().get(null);
        // Priority 7 must come before priority 1, the reverse of the order in which they were
        // added.
        assertEquals(Arrays.asList(high, low), mapped.getCustomMatchPointDefinitionsAsArrayList());

        TransientBTDiscoveryConfig source = new TransientBTDiscoveryConfig();
        source.addTransactionMatchPointConfig(config);
        TransientBTDiscoveryConfig dto = source.toDTO(source);
        assertEquals(discovery, dto);
        assertEquals(discovery.hashCode(), dto.hashCode());
    }
}
