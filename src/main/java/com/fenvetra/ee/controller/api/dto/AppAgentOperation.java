/*
 * Holds one operation recorded against an application component: its name, affected entity, node
 * id, status, start time, description and key/value properties, plus GUID strings and four more
 * NameValuePair arrays. It inherits id and version from APersistentObject and does not override
 * equals or hashCode, so two operations with the same id and version are equal even when every
 * field declared here differs. Each accessor reads or writes one field directly with no checks.
 * Setting the inherited id to 0 also resets version to 0.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.AppAgentOperationStatus;

/**
 * Represents an operation/action performed on the Application 
 *
 */
@ProtoFile
public class AppAgentOperation extends APersistentObject implements SingularitySerializable {

    @SkipField
    private static final long serialVersionUID = 1L;
    
    /**
     * Numbered fields here run from 2 to 8, each number used once in this class.
     */
    @FieldNumber(2)
    private String operationName;
    /**
     * What is affected of this operation
     */
    @FieldNumber(3)
    private EntityDefinition affectedEntity;
    /**
     * The applicationComponent id on whom the operation was performed
     */
    @FieldNumber(4)
    private long applicationComponentNodeId;
    /**
     * Additional properties of the operation
     */
    @FieldNumber(5)
    private NameValuePair[] properties;
    
    /**
     * May be null, since no default is assigned and the constructor sets nothing.
     */
    @FieldNumber(6)
    private AppAgentOperationStatus status;

    @FieldNumber(7)
    private long startTime;
    /**
     * Description or last comments on the status of the operation
     */
    @FieldNumber(8)
    private String description;
    
    
    
    /**
     * The GUID of the action *
     */
    @SkipField
    private String actionGUID;
    
    /**
     * The GUID of the violation - obsolete
     */
    @Deprecated
    @SkipField
    private String violationGUID;
    /**
     * The GUID of the event
     */
    @SkipField
    private String eventGUID;
    
    @SkipField
    private String rsdGUID;
    
   
    @SkipField
    private NameValuePair[] environment;
    
    @SkipField
    private NameValuePair[] systemProperties;
    
    @SkipField
    private NameValuePair[] startupOptions;
    
    @SkipField
    private NameValuePair[] metaInfo;


    /**
     * Runs the inherited constructor only, so id and version start at 0 and every reference field
     * starts null.
     */
    public AppAgentOperation() {
        super();
    }
    
    

    public String getEventGUID() {
        return eventGUID;
    }



    public void setEventGUID(String eventGUID) {
        this.eventGUID = eventGUID;
    }



    public String getRsdGUID() {
        return rsdGUID;
    }



    public void setRsdGUID(String rsdGUID) {
        this.rsdGUID = rsdGUID;
    }



    public String getActionGUID() {
        return actionGUID;
    }



    public void setActionGUID(String actionGUID) {
        this.actionGUID = actionGUID;
    }



    @Deprecated
    public String getViolationGUID() {
        return violationGUID;
    }



    @Deprecated
    public void setViolationGUID(String violationGUID) {
        this.violationGUID = violationGUID;
    }



    public long getStartTime() {
        return startTime;
    }



    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }



    public String getOperationName() {
        return operationName;
    }



    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }



    public EntityDefinition getAffectedEntity() {
        return affectedEntity;
    }



    public void setAffectedEntity(EntityDefinition affectedEntity) {
        this.affectedEntity = affectedEntity;
    }



    public long getApplicationComponentNodeId() {
        return applicationComponentNodeId;
    }



    public void setApplicationComponentNodeId(long applicationComponentNodeId) {
        this.applicationComponentNodeId = applicationComponentNodeId;
    }



    public NameValuePair[] getProperties() {
        return properties;
    }



    /**
     * Stores the caller's array itself, not a copy, so later changes to its elements show through
     * getProperties.
     */
    public void setProperties(NameValuePair[] properties) {
        this.properties = properties;
    }



    public AppAgentOperationStatus getStatus() {
        return status;
    }



    /**
     * Accepts null; nothing here checks the value or ties it to startTime or description.
     */
    public void setStatus(AppAgentOperationStatus status) {
        this.status = status;
    }



    public String getDescription() {
        return description;
    }



    public void setDescription(String description) {
        this.description = description;
    }



	public NameValuePair[] getEnvironment() {
		return environment;
	}



	/**
	 * Same as the other array setters: the reference is kept as given.
	 */
	public void setEnvironment(NameValuePair[] environment) {
		this.environment = environment;
	}



	public NameValuePair[] getSystemProperties() {
		return systemProperties;
	}



	public void setSystemProperties(NameValuePair[] systemProperties) {
		this.systemProperties = systemProperties;
	}



	public NameValuePair[] getStartupOptions() {
		return startupOptions;
	}



	public void setStartupOptions(NameValuePair[] startupOptions) {
		this.startupOptions = startupOptions;
	}



	public NameValuePair[] getMetaInfo() {
		return metaInfo;
	}



	public void setMetaInfo(NameValuePair[] metaInfo) {
		this.metaInfo = metaInfo;
	}
    
    
    
    
    
    
    
}
