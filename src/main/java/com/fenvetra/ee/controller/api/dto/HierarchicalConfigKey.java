/*
 * Pairs an attached entity with an agent type; both stay null until set. Without equals and
 * hashCode overrides, two keys with equal contents are unequal, so hash lookups need the very same
 * instance.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.AgentType;

/**
 * Where in the entity hierarchy a configuration applies: the entity and the kind of agent.
 */
public class HierarchicalConfigKey implements SingularitySerializable {

    private static final long serialVersionUID = 1L;

    private AgentType agentType;
    private EntityDefinition attachedEntity;

    public AgentType getAgentType() {
        return agentType;
    }

    public void setAgentType(AgentType agentType) {
        this.agentType = agentType;
    }

    public EntityDefinition getAttachedEntity() {
        return attachedEntity;
    }

    public void setAttachedEntity(EntityDefinition attachedEntity) {
        this.attachedEntity = attachedEntity;
    }
}
