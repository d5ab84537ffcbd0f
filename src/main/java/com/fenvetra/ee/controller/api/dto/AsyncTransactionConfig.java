/*
 * Holds one asynchronous-transaction configuration entry. It has a kind from
 * AsyncTransactionConfigType, a POJOMethodDefinition that applies when the kind is
 * METHOD_INVOCATION, and an owning application component id. configType and methodDefinition are
 * proto fields 2 and 3. The component id is excluded from proto generation and is carried only in
 * memory and through deepCopy, which also rebuilds the inherited id, name and application id.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.agent.util.AgentFlags;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJOMethodDefinition;

/**
 * POJO class which stores information about Async Transaction
 */
@SkipProtoFileGeneration(value = true)
@ProtoFile(value = "TransactionMonitor.proto")
public class AsyncTransactionConfig extends AAppConfigObject implements SingularitySerializable {

    @SkipField
    private static final long serialVersionUID = 1L;

    /**
     * Specifies the kind of this configuration.
     */
    @ProtoField(2)
    private AsyncTransactionConfigType configType;

    /**
     * If this is a method, this is where it gets defined.
     */
    @ProtoField(3)
    private POJOMethodDefinition methodDefinition;

    @SkipField
    private long applicationComponentId;


    /**
     * @return the configType
     */
    public AsyncTransactionConfigType getConfigType() {
        return configType;
    }

    /**
     * @param configType the configType to set
     */
    public void setConfigType(AsyncTransactionConfigType configType) {
        this.configType = configType;
    }

    /**
     * @return the methodDefinition
     */
    public POJOMethodDefinition getMethodDefinition() {
        return this.methodDefinition;
    }

    /**
     * @param methodDefinition the methodDefinition to set
     */
    public void setMethodDefinition(POJOMethodDefinition methodDefinition) {
        this.methodDefinition = methodDefinition;
    }

    public long getApplicationComponentId() {
        return applicationComponentId;
    }

    public void setApplicationComponentId(long applicationComponentId) {
        this.applicationComponentId = applicationComponentId;
    }

    /**
     * Builds a new instance field by field instead of cloning. configType must be non-null: a
     * switch on a null enum throws NullPointerException before the component id is copied.
     */
    public AsyncTransactionConfig deepCopy() {
        AsyncTransactionConfig asyncTransactionConfigClone = new AsyncTransactionConfig();
        asyncTransactionConfigClone.setId(this.getId());
        asyncTransactionConfigClone.setName(this.getName());
        asyncTransactionConfigClone.setApplicationId(this.getApplicationId());
        AsyncTransactionConfigType configType = this.getConfigType();
        asyncTransactionConfigClone.setConfigType(configType);
        // Only METHOD_INVOCATION copies the method definition, using the definition's own copy().
        // For LOG_FILE_MONITOR or any other kind, the clone's methodDefinition stays null even
        // when this object has one set.
        switch (configType) {
            case METHOD_INVOCATION:
                POJOMethodDefinition methodDef = this.getMethodDefinition();
                if (methodDef != null) {
                    asyncTransactionConfigClone.setMethodDefinition(methodDef.copy());
                    if (AgentFlags.controlFlag != 0) {
                        break;
                    }
                }
                break;
            case LOG_FILE_MONITOR:
                break;
            default:
                break;
        }
        asyncTransactionConfigClone.setApplicationComponentId(this.getApplicationComponentId());
        return asyncTransactionConfigClone;
    }

}
