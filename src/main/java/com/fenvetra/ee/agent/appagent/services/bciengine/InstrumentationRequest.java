/*
 * Holds one request: the match type, class, method, argument types and interceptor name, all fixed
 * at construction, plus optional string attributes.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;

import java.util.Map;

/**
 * A request to instrument one method of one class with an interceptor.
 */
public class InstrumentationRequest
{
    private final POJOMatchType matchType;
    private final String className;
    private final String methodName;
    private final String[] argumentTypes;
    private final String interceptorName;
    /**
     * Null until setAttributes is called; the map is kept as given, not copied, so later changes
     * the caller makes show through.
     */
    private Map<String, String> attributes;

    public InstrumentationRequest(POJOMatchType matchType, String className, String methodName, String[] argumentTypes,
        String interceptorName)
    {
        this.matchType = matchType;
        this.className = className;
        this.methodName = methodName;
        // The array is kept as given, so the caller must not change it afterwards.
        this.argumentTypes = argumentTypes;
        this.interceptorName = interceptorName;
    }

    public void setAttributes(Map<String, String> attributes)
    {
        this.attributes = attributes;
    }
}
