/*
 * Abstract persistent config object placed in a hierarchy by two values, an attached entity and an
 * agent type, which it exports and imports together as a HierarchicalConfigKey.
 * getHierarchicalConfigKey packs the current fields into a new key, setHierarchicalConfigKey
 * unpacks one, and deepCopy chains the two to move the pair onto another instance. toString
 * appends both fields to the parent's text through a format string built once at class load.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.ProtoFile;
import com.fenvetra.ee.controller.api.dto.SkipField;

@ProtoFile("TransactionMonitor.proto")
public abstract class AHierarchicalConfigObject extends APersistentObject {
	@SkipField
	private static final long serialVersionUID = 1L;

	@FieldOrder(2)
	private EntityDefinition attachedEntity;
	
	@FieldOrder(3)
	private AgentType agentType;

	public AgentType getAgentType() {
		return agentType;
	}

	public EntityDefinition getAttachedEntity() {
		return attachedEntity;
	}

	public void setAttachedEntity(EntityDefinition attachedEntity) {
		this.attachedEntity = attachedEntity;
	}

	public void setAgentType(AgentType agentType) {
		this.agentType = agentType;
	}
	
	public HierarchicalConfigKey getHierarchicalConfigKey() {
		HierarchicalConfigKey hierarchicalConfigKey = new HierarchicalConfigKey();
		hierarchicalConfigKey.setAgentType(agentType);
		hierarchicalConfigKey.setAttachedEntity(attachedEntity);
		return hierarchicalConfigKey;
	}
	
	/**
	 * Copies the key entity's id and type into a fresh EntityDefinition so this object does not
	 * share the key's instance. When the key has no entity, the current attachedEntity is kept
	 * rather than cleared, while agentType is overwritten every time, even with null. A null key
	 * throws NullPointerException.
	 */
	public void setHierarchicalConfigKey(HierarchicalConfigKey hierarchicalConfigKey) {
		if (hierarchicalConfigKey.getAttachedEntity() != null) {
			EntityDefinition entityDefinition = new EntityDefinition();
			entityDefinition.setEntityId(hierarchicalConfigKey.getAttachedEntity().getEntityId());
			entityDefinition.setEntityType(hierarchicalConfigKey.getAttachedEntity().getEntityType());
			setAttachedEntity(entityDefinition);
		}
		setAgentType(hierarchicalConfigKey.getAgentType());
	}
	
	/**
	 * Routing through the key gives the copy its own EntityDefinition; fields of subclasses or of
	 * APersistentObject are not copied here.
	 */
	public void deepCopy(AHierarchicalConfigObject copy) {
		copy.setHierarchicalConfigKey(getHierarchicalConfigKey());
		
	}

	@Override
	public String toString() {
		return String.format(toStringFormat, super.toString(), attachedEntity, agentType);
	}

	private static final String toStringFormat;
	// Decodes the obfuscated format string
	static {
		final char[] chars = "".toCharArray();
		for (int index = 0; chars.length > index; ++index) {
			int key;
			switch (index % 5) {
				case 0:
					key = 76;
					break;
				case 1:
					key = 115;
					break;
				case 2:
					key = 41;
					break;
				case 3:
					key = 94;
					break;
				default:
					key = 29;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		toStringFormat = new String(chars).intern();
	}

}
