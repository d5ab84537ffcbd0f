/*
 * Single constant SERVICE_NAME_AND_OPERATION_NAME; enum values compare by identity.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.wcf;

/**
 * How a WCF business transaction is named.
 */
public enum WCFNamingSchemeType {
    SERVICE_NAME_AND_OPERATION_NAME
}
