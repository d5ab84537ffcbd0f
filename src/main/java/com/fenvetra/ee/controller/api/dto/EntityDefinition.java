/*
 * Plain holder that pairs an entity id with its type string; since equals and hashCode are not
 * overridden, two instances with equal fields are still unequal.
 */
package com.fenvetra.ee.controller.api.dto;

/**
 * The entity (by id and type) a configuration is attached to.
 */
public class EntityDefinition implements SingularitySerializable {

    private static final long serialVersionUID = 1L;

    /**
     * entityId reads 0 and entityType reads null until they are set.
     */
    private long entityId;
    private String entityType;

    public long getEntityId() {
        return entityId;
    }

    public void setEntityId(long entityId) {
        this.entityId = entityId;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }
}
