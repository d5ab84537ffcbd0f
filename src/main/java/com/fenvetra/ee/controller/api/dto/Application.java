/*
 * Holds an application's settings: description, template and running flags, the Date it started
 * running, ids of the deploy and undeploy workflows, a visualization config, environment
 * properties, an EUM app name and type info. Each accessor reads or writes one field with no
 * checks and no link between fields, so running and runningSince can disagree unless callers set
 * both. toString joins the superclass's toString with some field values, placing fixed parts taken
 * by index from toStringParts between them.
 */
package com.fenvetra.ee.controller.api.dto;

import java.util.Date;

/**
 * An application with its description, template flag, running state and workflows.
 */
@ProtoFile
public class Application extends AScopedConfigObject implements ApplicationInterface {

    @SkipField
    private static final long serialVersionUID = 1L;

    /**
     * The description of the application
     */
    @FieldNumber(2)
    private String description;
    /**
     * If the application is a template.
     */
    @FieldNumber(3)
    private boolean template;
    /**
     * If the application is currently running.
     */
    @FieldNumber(4)
    private boolean running;
    /**
     * The date when the application was activated.
     */
    @FieldNumber(5)
    private Date runningSince;

    /**
     * The Id of the workflow to perform when deploying the application.
     */
    @FieldNumber(6)
    private long deployWorkflowId;
    
    /**
     * The Id of the workflow to perform when undeploying the application.
     */
    @FieldNumber(7)
    private long undeployWorkflowId;

    /**
     * Numbered fields in this class use 2 through 10, each once; a new numbered field needs a
     * number not already taken here.
     */
    @FieldNumber(8)
    private VisualizationConfig visualization;

    /**
     * Environment properties of the application.
     */
    @FieldNumber(9)
    private NameValuePair[] environmentProperties;
    
    @FieldNumber(10)
    private String eumAppName;
    
    @SkipField
    private ApplicationTypeInfo applicationTypeInfo;

    // Text parts used by toString()
    private static final String[] toStringParts = {
            "".intern(), "".intern(), "".intern(), "".intern(), "".intern(),
            "".intern(), "".intern(), "".intern(), "".intern() };

    /**
     * Leaves every field at its default: ids 0, both flags false, and description, runningSince
     * and all other references null.
     */
    public Application() {

    }

    /**
     * A value of 0 is the default when no deploy workflow has been set.
     */
    public long getDeployWorkflowId() {
        return deployWorkflowId;
    }

    public void setDeployWorkflowId(long deployWorkflowId) {
        this.deployWorkflowId = deployWorkflowId;
    }

    public long getUndeployWorkflowId() {
        return undeployWorkflowId;
    }

    public void setUndeployWorkflowId(long undeployWorkflowId) {
        this.undeployWorkflowId = undeployWorkflowId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isTemplate() {
        return template;
    }

    public void setTemplate(boolean template) {
        this.template = template;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public Date getRunningSince() {
        return runningSince;
    }

    /**
     * Keeps the caller's Date object, which is mutable, so changing it later also changes this
     * application's value.
     */
    public void setRunningSince(Date runningSince) {
        this.runningSince = runningSince;
    }

    public void setVisualization(VisualizationConfig visualization) {
        this.visualization = visualization;
    }

    public VisualizationConfig getVisualization() {
        return visualization;
    }

    public NameValuePair[] getEnvironmentProperties() {
        return environmentProperties;
    }

    /**
     * Stores the array reference as given, not a copy.
     */
    public void setEnvironmentProperties(NameValuePair[] environmentProperties) {
        this.environmentProperties = environmentProperties;
    }

    public String getEumAppName() {
        return eumAppName;
    }

    public void setEumAppName(String eumAppName) {
        this.eumAppName = eumAppName;
    }

	public ApplicationTypeInfo getApplicationTypeInfo() {
		return applicationTypeInfo;
	}

	public void setApplicationTypeInfo(ApplicationTypeInfo applicationTypeInfo) {
		this.applicationTypeInfo = applicationTypeInfo;
	}

	@Override
	public String toString() {
		// Index 2 comes first and index 3 last, with index 0 placed after the superclass text and
		// after each value; description, template, running, runningSince, deployWorkflowId and
		// undeployWorkflowId follow parts 1, 6, 5, 8, 7 and 4 in that order. String concatenation
		// prints a null description or runningSince as "null". Visualization,
		// environmentProperties, eumAppName and applicationTypeInfo do not appear.
		return toStringParts[2] + super.toString() + toStringParts[0] + toStringParts[1] + description + toStringParts[0]
				+ toStringParts[6] + template + toStringParts[0] + toStringParts[5] + running + toStringParts[0]
				+ toStringParts[8] + runningSince + toStringParts[0] + toStringParts[7] + deployWorkflowId
				+ toStringParts[0] + toStringParts[4] + undeployWorkflowId + toStringParts[0] + toStringParts[3];
	}

}
