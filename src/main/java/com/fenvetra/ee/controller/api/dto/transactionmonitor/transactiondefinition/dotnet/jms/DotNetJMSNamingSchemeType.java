/*
 * Single constant DESTINATION_NAME; as an enum constant it compares by identity with ==.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.jms;

/**
 * How a .NET message business transaction is named.
 */
public enum DotNetJMSNamingSchemeType {
    DESTINATION_NAME
}
