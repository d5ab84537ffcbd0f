/*
 * Holds one custom match point for business transaction detection: a business transaction name, a
 * match rule, an entry point type and the agent and entity it is bound to. The name is the single
 * identity field, because getName and setName read and write businessTransactionName directly.
 * Equality and hashing both use only the name and the match rule. deepCopy fills an existing
 * instance and resets its application component id to 0. toDTO builds a new instance with a chosen
 * subset of fields.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.AAppComponentConfigObject;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.ProtoFile;
import com.fenvetra.ee.controller.api.dto.SkipField;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionEntryPointType;

@ProtoFile(file = "TransactionMonitor.proto")
public class CustomMatchPointDefinition extends AAppComponentConfigObject implements SingularitySerializable {

	@SkipField
    private static final long serialVersionUID = 1L;

	@FieldOrder(2)
	private String businessTransactionName;	

	/**
	 * Left out of the field order but still used by equals, hashCode, deepCopy and toDTO.
	 */
	@SkipField
	private IMatchPointRule matchPointRule;
	
	@FieldOrder(4)
	private TransactionEntryPointType entryPointType;

    @FieldOrder(5)
    @Deprecated
    private boolean background;

    @FieldOrder(6)
	@Deprecated
	private boolean enabled;

	@SkipField
	private EntityDefinition attachedEntity;
	
	@SkipField
	private AgentType agentType;
	
	/**
	 * Being transient, Java serialization drops this value, yet deepCopy still carries it to the
	 * destination.
	 */
	@SkipField
	@Deprecated
	private transient String matchRuleString;

	// Encoded texts used by toString
	private static final String[] STRINGS = {
			decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode("")
	};

	/**
	 * Each character is XORed with a key picked by its position modulo 5, so the keys repeat every
	 * five characters. For example, position 7 gives 7 % 5 = 2 and uses key 19.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 106;
					break;
				case 1:
					key = 105;
					break;
				case 2:
					key = 19;
					break;
				case 3:
					key = 103;
					break;
				default:
					key = 97;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		// Interning returns the canonical pooled instance, so equal results share one String
		// object.
		return new String(chars).intern();
	}
	
	public CustomMatchPointDefinition(){}
	
	public CustomMatchPointDefinition(String businessTransactionName){
		this.businessTransactionName = businessTransactionName;
	}
	
	/**
	 * The rule is stored as passed.
	 */
	public CustomMatchPointDefinition(String businessTransactionName, IMatchPointRule rule){
		this.businessTransactionName = businessTransactionName;
		this.matchPointRule = rule;
	}
	
	public TransactionEntryPointType getEntryPointType() {
		return entryPointType;
	}

	public void setEntryPointType(TransactionEntryPointType entryPointType) {
		this.entryPointType = entryPointType;
	}

    @Override
    public boolean equals(Object obj){
        if(this == obj)
            return true;
        if(!(obj instanceof CustomMatchPointDefinition)) return false;
        CustomMatchPointDefinition rd = (CustomMatchPointDefinition) obj;            
        IMatchPointRule other = rd.getMatchPointRule();
        String target = rd.getName();
        // Without this null branch, calling equals on a null name would throw.
        if(getName() != null){
            if(!getName().equals(target))
                return false;
        } else if (target != null)
            return false;
        if(matchPointRule != null){
            return matchPointRule.equals(other);
        } else if(other != null)
            return false;
        return true;
    }

    @Override
    public int hashCode(){

        int hash = 17;
        if(businessTransactionName != null)
            hash = 37*hash + businessTransactionName.hashCode();
        if(matchPointRule != null)
            hash = 37*hash + matchPointRule.hashCode();
        return hash;
    }
	
   	/**
   	 * An id of -1 marks a definition as local to an agent. setLocalToAgent is the only code shown
   	 * that sets this value.
   	 */
   	public boolean isLocalToAgent() {
		return getId() == -1L;
	}

	public void setLocalToAgent() {
		setId(-1L);
	}

	/**
	 * Call this on the source and pass a target that already exists. super.deepCopy runs first,
	 * and the component id is then forced to 0 over whatever it set. The match rule is passed as
	 * the same reference. attachedEntity and agentType are not set here.
	 */
	public void deepCopy(CustomMatchPointDefinition dest){
		super.deepCopy(dest);
		dest.setApplicationComponentId(0L);
		dest.setEntryPointType(entryPointType);
		dest.setMatchRuleString(matchRuleString);
		dest.setBusinessTransactionName(businessTransactionName);
		dest.setBackground(background);
		dest.setEnabled(enabled);
		dest.setMatchPointRule(matchPointRule);
	}
	
	public CustomMatchPointDefinition toDTO(){
		
		// The new instance keeps the application component id, agent type and attached entity.
		// background and matchRuleString are left at their defaults.
		CustomMatchPointDefinition dto = new CustomMatchPointDefinition();
		dto.setAgentType(agentType);
		dto.setEnabled(enabled);
		dto.setAttachedEntity(attachedEntity);
		dto.setEntryPointType(entryPointType);
		// setName writes businessTransactionName, so the next line writes the same field again.
		dto.setName(getName());
		dto.setBusinessTransactionName(businessTransactionName);
		dto.setMatchPointRule(matchPointRule);
		dto.setApplicationComponentId(getApplicationComponentId());	
		return dto;
	}

    @Deprecated
	public String getMatchRuleAsString() {
		return this.matchRuleString;
	}

    @Deprecated
	public void setMatchRuleString(String matchRuleString) {
			this.matchRuleString = matchRuleString;		
	}

	public String getBusinessTransactionName() {
		return businessTransactionName;
	}

	public void setBusinessTransactionName(String businessTransactionName) {
		this.businessTransactionName = businessTransactionName;
	}

    @Override
    public void setName(String name){
        businessTransactionName = name;
    }
    
    @Override
    public String getName(){
        return businessTransactionName;
    }

	public IMatchPointRule getMatchPointRule() {
		return matchPointRule;
	}

	public void setMatchPointRule(IMatchPointRule matchPointRule) {
		this.matchPointRule = matchPointRule;
	}

    @Deprecated
    public boolean isBackground() {
        return background;
    }

    @Deprecated
    public void setBackground(boolean background) {
        this.background = background;
    }

    @Deprecated
	public boolean isEnabled() {
		return enabled;
	}

    @Deprecated
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public EntityDefinition getAttachedEntity() {
		return attachedEntity;
	}

	public void setAttachedEntity(EntityDefinition attachedEntity) {
		this.attachedEntity = attachedEntity;
	}

	public AgentType getAgentType() {
		return agentType;
	}

	public void setAgentType(AgentType agentType) {
		this.agentType = agentType;
	}

	@Override
	public String toString() {
		return STRINGS[6] +
				businessTransactionName + '\'' +
				STRINGS[2] + matchPointRule +
				STRINGS[5] + entryPointType +
				STRINGS[4] + background +
				STRINGS[1] + enabled +
				STRINGS[0] + attachedEntity +
				STRINGS[7] + agentType +
				STRINGS[3] + matchRuleString +
				'\'' +
				'}';
	}


}
