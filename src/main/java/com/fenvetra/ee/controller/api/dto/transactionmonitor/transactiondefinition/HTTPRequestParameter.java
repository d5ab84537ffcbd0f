/*
 * Persistent HTTP request parameter whose deepCopy returns the inherited copy() result, cast to
 * this type.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.APersistentObject;

/**
 * An HTTP request parameter that a data gatherer collects.
 */
public class HTTPRequestParameter extends APersistentObject {

    private static final long serialVersionUID = 1L;

    public HTTPRequestParameter deepCopy() {
        return (HTTPRequestParameter) copy();
    }
}
