/*
 * Groups the custom match point definitions for one entry point type. The list starts empty, and
 * the getter returns a new ArrayList, so edits to the returned list never reach this config while
 * the elements stay shared. toDTO builds a separate config by converting each definition in order.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionEntryPointType;
import com.fenvetra.ee.util.collections.HashCombiner;

import java.util.ArrayList;
import java.util.List;

/**
 * The custom business transaction rules of one entry point type.
 */
public class TransactionMatchPointConfig implements SingularitySerializable {

    private static final long serialVersionUID = 1L;

    private TransactionEntryPointType entryPointType;
    private List<CustomMatchPointDefinition> customDefinitions = new ArrayList<CustomMatchPointDefinition>();

    public TransactionEntryPointType getEntryPointType() {
        return entryPointType;
    }

    public void setEntryPointType(TransactionEntryPointType entryPointType) {
        this.entryPointType = entryPointType;
    }

    public ArrayList<CustomMatchPointDefinition> getCustomMatchPointDefinitionsAsArrayList() {
        return new ArrayList<CustomMatchPointDefinition>(customDefinitions);
    }

    public void setCustomDefinitions(List<CustomMatchPointDefinition> customDefinitions) {
        // The list is stored as passed, not copied, so later changes by the caller show up here;
        // toDTO, equals and hashCode expect it to be non-null.
        this.customDefinitions = customDefinitions;
    }

    public TransactionMatchPointConfig toDTO() {
        TransactionMatchPointConfig dto = new TransactionMatchPointConfig();
        dto.setEntryPointType(entryPointType);
        List<CustomMatchPointDefinition> definitions = new ArrayList<CustomMatchPointDefinition>();
        for (CustomMatchPointDefinition definition : customDefinitions) {
            // Each definition is converted through its own toDTO, and list order is kept.
            definitions.add(definition.toDTO());
        }
        dto.setCustomDefinitions(definitions);
        return dto;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so no separate null check is needed; list equality is
        // order-sensitive, so the same definitions in another order compare unequal.
        if (!(obj instanceof TransactionMatchPointConfig)) {
            return false;
        }
        TransactionMatchPointConfig other = (TransactionMatchPointConfig) obj;
        return entryPointType == other.entryPointType && customDefinitions.equals(other.customDefinitions);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal configs share a hash.
        return HashCombiner.hash(entryPointType, customDefinitions);
    }
}
