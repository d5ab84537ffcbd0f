/*
 * Default package lists, each a shared zero-length array, so there are no elements a caller could
 * alter.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

/**
 * Default package lists of the call-graph configuration.
 */
public class DefaultMonitorLists {

    public static final String[] JAVA_DEFAULT_EXCLUDED_PACKAGES = new String[0];
    public static final String[] JAVA_DEFAULT_INCLUDED_PACKAGES = new String[0];
    public static final String[] OTHER_AGENT_DEFAULT_PACKAGES = new String[0];

    private DefaultMonitorLists() {
    }
}
