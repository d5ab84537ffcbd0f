/*
 * Subtype of ErrorConfiguration that adds no fields. getDefaultValue builds a new instance with
 * the no-argument constructor on every call.
 */
package com.fenvetra.ee.controller.api.dto;

@SkipField
public class NodeJsErrorConfiguration extends ErrorConfiguration implements SingularitySerializable {

    private static final long serialVersionUID = 1L;

	public NodeJsErrorConfiguration() {
        super();
    }
	
	public static NodeJsErrorConfiguration getDefaultValue() {
		return new NodeJsErrorConfiguration();
   }
}
