/*
 * Declares a public interface with no methods, so implementing it only tags a type.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

public interface BciMarker
{
    /**
     * Marker interface
     */
}
