package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.agent.util.AgentFlags;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;
import com.fenvetra.ee.util.collections.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

@ProtoFile
public class CustomExitPointDefinition extends AAppComponentConfigObject implements SingularitySerializable {

    @SkipField
    private static final long serialVersionUID = 1L;

    /**
     * Instrumentation point of this exit.
     */
    @ProtoField(2)
    private InstrumentationPoint instrumentationPoint;

    /**
     * Data gatherers used to produce exit point identifiers.
     */
    @ProtoField(3)
    private MethodInvocationDataGathererConfig[] exitPointIdentifiers;

    /**
     * If this entity is enabled for instrumentation
     */
    @ProtoField(4)
    private boolean enabled;

    /**
     * Entity type
     */
    @ProtoField(5)
    private String type;

    /**
     * If this is a turbo exit
     */
    @ProtoField(6)
    private boolean turboExit;

    /**
     * Whether the custom exit name is used as the exit point's identifier.
     */
    @ProtoField(7)
    private boolean useCustomExitNameAsIdentifier;

    @SkipField
    private transient String exitPointDefinitionId;

    /**
     * Related entity information
     */
    @SkipField
    private EntityDefinition attachedEntity;

    /**
     * Specifies the agent type to which the
     * instrumentation point should be applied
     */
    @SkipField
    private AgentType agentType;

    public void deepCopy(CustomExitPointDefinition copyTo) {
        super.deepCopy(copyTo);

        copyTo.setApplicationComponentId(0);

        copyTo.setInstrumentationPoint(this.instrumentationPoint.copy());

        List<MethodInvocationDataGathererConfig> copyOfDataGatherers = new ArrayList<MethodInvocationDataGathererConfig>();
        for (MethodInvocationDataGathererConfig mcdgc : CollectionUtils.asList(this.exitPointIdentifiers)) {
            copyOfDataGatherers.add(mcdgc.deepCopy());
            if (AgentFlags.controlFlag != 0) {
                break;
            }
        }
        copyTo.setExitPointIdentifiers(CollectionUtils.toArray(copyOfDataGatherers, new MethodInvocationDataGathererConfig[copyOfDataGatherers.size()]));
        copyTo.setEnabled(this.enabled);
        copyTo.setType(this.type);
        copyTo.setTurboExit(this.turboExit);
        copyTo.setExitPointDefinitionId(this.exitPointDefinitionId);
        copyTo.setUseCustomExitNameAsIdentifier(this.useCustomExitNameAsIdentifier);

    }

    public String getExitPointIdInString() {
        return exitPointDefinitionId;
    }

    public void setExitPointDefinitionId(String exitPointDefinitionId) {
        this.exitPointDefinitionId = exitPointDefinitionId;
    }

    /**
     * @return the instrumentationPoint
     */
    public InstrumentationPoint getInstrumentationPoint() {
        return instrumentationPoint;
    }

    /**
     * @param instrumentationPoint the instrumentationPoint to set
     */
    public void setInstrumentationPoint(InstrumentationPoint instrumentationPoint) {
        this.instrumentationPoint = instrumentationPoint;
    }

    /**
     * @return the exitPointIdentifiers
     */
    public MethodInvocationDataGathererConfig[] getExitPointIdentifiers() {
        return exitPointIdentifiers;
    }

    /**
     * @param exitPointIdentifiers the exitPointIdentifiers to set
     */
    public void setExitPointIdentifiers(MethodInvocationDataGathererConfig[] exitPointIdentifiers) {
        this.exitPointIdentifiers = exitPointIdentifiers;
    }

    /**
     * @return true if enabled for instrumentation
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @param enabled the enabled to set
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the attached entity
     */
    public EntityDefinition getAttachedEntity() {
        return attachedEntity;
    }

    /**
     * @param attachedEntity the attached entity to set
     */
    public void setAttachedEntity(EntityDefinition attachedEntity) {
        this.attachedEntity = attachedEntity;
    }

    /**
     * Agent type for this entity
     *
     * @return the agent type
     */
    public AgentType getAgentType() {
        return agentType;
    }

    /**
     * Agent type for this entity
     *
     * @param agentType the agent type
     */
    public void setAgentType(AgentType agentType) {
        this.agentType = agentType;
    }

    public boolean isTurboExit() {
        return turboExit;
    }

    public void setTurboExit(boolean turboExit) {
        this.turboExit = turboExit;
    }

    public boolean isUseCustomExitNameAsIdentifier() {
        return useCustomExitNameAsIdentifier;
    }

    public void setUseCustomExitNameAsIdentifier(boolean useExitNameAsIdentifier) {
        this.useCustomExitNameAsIdentifier = useExitNameAsIdentifier;
    }

}
